/*
 * Single-player card game applet: cards are played one rank up or down onto a single foundation
 * pile, with a wrap between ace and king. A background thread loads the card and back sheets, cuts
 * them into images and deals. After that, mouse clicks move cards between stock, waste and
 * foundation, and every change redraws the play area through playgame. Game state lives in
 * instance arrays and counters. The settings and card size are static so the settings dialog can
 * read and write them. The mtnum field sequences the thread: loading, cutting, playing, then the
 * win animation.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class robert extends Applet implements ActionListener, MouseListener, Runnable {
	private static final long serialVersionUID = 1L;
	/**
	 * Slot 0 is unused; card ids run 1 to 52. Sheet row i holds ids i*13+1 to i*13+13.
	 */
	Image cardimg[] = new Image[54];
	static Image backimg[] = new Image[13];
	Image cdimg,bkimg;

// ダブルバッファ用
	Graphics gfix,gbf,gdr;
	Image imgfix,imgbf,imgdr;
	MediaTracker mt;

	Thread th = null;

	/**
	 * Stage counter: 0 while the sheets load, 1 while cards are cut, 2 during play. Values above 2
	 * count letters of the win animation.
	 */
	int mtnum;
	/**
	 * ho[honum-1] is the top card and the only one that can be played.
	 */
	int ho[] = new int[52];	// 手持ちカード
	/**
	 * te[tenum-1] is the next card drawn.
	 */
	int te[] = new int[52];	// 手札
	/**
	 * di[0] is the card id shown on the foundation; di[1] is its rank 1 to 13, which the next card
	 * must neighbour.
	 */
	int di[] = new int[2];	// 捨て札（ここでは最新のみ記録）

	static int cdw,cdh;				// トランプ一枚の大きさ
	static int backmax;				// 裏面の画像枚数
	static int backnum;				// セットされている裏面
	/**
	 * chngfl is set by the dialog to request a redeal. tefl limits stock recycling to two times.
	 * msgfl enables the stuck message.
	 */
	static boolean chngfl,tefl,msgfl ;
	/**
	 * Stock recycles used in this game; at 2, with the limit on, the stock cannot be refilled.
	 */
	int teuse;		// 手札利用カウント用
	int w,h;
	int dinum,honum,tenum;

	Button trybt,setbt;	// 表示ボタン

	int tex,tey;		// 手札
	int hox,hoy;		// 捨て札（手持ち）
	int dix,diy;		// 捨て札（マウスが置く場所）

	boolean dspfl;		// ローディングのイメージの点滅用
	boolean finishfl;	// まだ置ける札があるかどうか
	/**
	 * Offset of the play area inside the frame; click coordinates subtract it.
	 */
	final int zx=8,zy=36+2;		// 描画全体のズレ
	int allx,ally;		// 全体の大きさ

	java.awt.Font f1 = new java.awt.Font("TimesRoman",java.awt.Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {

		setLayout(null);
		// The play area is the applet size minus the frame border and the title band.
		allx=getSize().width-16;ally=getSize().height-61;
		setBackground(new Color(208,158,0)); setForeground(Color.black);

		// imgfix holds the static frame drawn once by dspset; paint stamps the play image onto it.
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();

		setBackground(new Color(0,128,0));	setForeground(Color.black);	// ←トランプ表の背景部分の色

// ダブルバッファ用
		imgbf = createImage(allx,ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();

		dspfl = true;mtnum = 0;msgfl=true;tefl=true;

		add(trybt = new Button("開　始"));	trybt.setBounds(20+30,10,60,20);
		add(setbt = new Button("設　定"));	setbt.setBounds(100+30,10,60,20);
		trybt.addActionListener(this);		setbt.addActionListener(this);

		addMouseListener(this);

		mt = new MediaTracker(this);
		// Tracker group 0 is the two sheets; cardini later puts the cut cards in group 1, and run
		// waits on each group in turn.
		cdimg = getImage(getCodeBase(),"trump.gif");  mt.addImage(cdimg,0);
		bkimg = getImage(getCodeBase(),"back.gif");

		mt.addImage(bkimg,0);
		backnum = 1;

		dspset(gfix);

	}

	/**
	 * Cuts the 13 by 4 card sheet and the back strip into images in tracker group 1, lays out the
	 * piles from the card size, then deals.
	 */
	public void cardini(){
		int i,j,k;

		mt = new MediaTracker(this);

		for (i=0; i<4; i++){
			for (j=0; j<13; j++){
				k = i*13+j+1;				// 1～52
				cardimg[k] = createImage(new FilteredImageSource(
							cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k],1);
			}
		}

		for (i=0;i<backmax;i++){
		// 裏面分切り取り
			backimg[i] = createImage(new FilteredImageSource(
				bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i],1);
		}

		// カード位置設定
		w = cdw/2; h = cdh/2;
		// Three card-wide columns with half-card gaps, centred. With cdw 72 and allx 500, the
		// block is 288 wide, giving tex 106, dix 214 and hox 322. The foundation sits in the top
		// row, the stock and waste in the lower row.
		tex = (allx-cdw*3-w*2)/2; dix = tex+cdw+w; hox = dix+cdw+w;
		diy = (ally-cdh*2-h)/2; tey = diy+cdh+h; hoy = tey;

		restart();	// 開始処理

	}

	public void restart(){

		for(int i=0;i<52;i++){
				te[i]=0;ho[i]=0;}
		finishfl = true;	mtnum = 2;	// 画像設定完了処理へ

		// Redeals until cardcheck reports a possible move, so play never opens stuck by that test.
		// With msgfl off, the first deal always passes.
		do{cardset();}while(cardcheck()==false);
	}
	/**
	 * Fisher-Yates shuffle: step i swaps slot i with a random slot from i to 51. The first card
	 * opens the foundation and the other 51 become the stock.
	 */
	public void cardset(){
		int rd[] = new int[52],i,num,es;

		for(i=0;i<52;i++)rd[i]=i+1;
		for(i=0;i<51;i++){
			num = (int)(Math.random()*(52-i));
			es = rd[num+i];rd[num+i] = rd[i]; rd[i] = es;
		}
		// Rank from id: id 27 gives 26%13+1 = 1.
		di[0] = rd[0]; di[1] = (di[0]-1)%13+1;
		for(i=1;i<52;i++)te[i-1]=rd[i];
		dinum=1;tenum=51;honum=0; teuse = 0;

	}

	public void paint(Graphics g) {
		gfix.drawImage(imgbf,zx,zy, this);

		g.drawImage(imgfix,0, 0, this);
	}

	public void update(Graphics g) {
		paint(g);
	}
	public void start() {
		// The thread is only needed for loading; once mtnum reaches 2, a restarted applet does not
		// load again.
		if (th == null && mtnum < 2) {	// 読み込み後の再開で完成表示のスレッドを起こさない
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	public void stop() {
		if (th != null) {
			// Clearing th is the only signal; the thread is not interrupted and run ends by
			// itself.
			th = null;
		}
	}

	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();

		removeMouseListener(this);
	}

	public void run() {
		if(mtnum<2){
			dspfl = true;
			// Polls every 500 ms; each openwait call toggles the text, so it blinks.
			while(mt.checkID(0,true)==false){	// イメージがロードされるまでループ
				openwait(gbf);
				try { Thread.sleep(500);} catch (InterruptedException e){}
			}

			// The sheet is 13 columns by 4 rows. For example, width 935 gives 936/13 = 72.
			cdw = (cdimg.getWidth(this)+1)/13;
			cdh = (cdimg.getHeight(this)+1)/4;

			backmax = (bkimg.getWidth(this)+1)/cdw;
			// Capped to the 13 slots of backimg.
			if(backmax > 13)backmax=13;		//　最大13枚

			openwait(gbf);mtnum = 1;

			cardini();

			while(mt.checkID(1,true)==false){	// イメージがロードされるまでループ
				openwait(gbf);
				try {Thread.sleep(500);} catch (InterruptedException e){}
			}

			// ここに来たときイメージはロードされているものとする
			mtnum = 2;stop(); playgame(gbf); return;

		} else if(mtnum == 2){
			// Win animation: mtnum runs 3 to 17, so kansei shows 1 to 15 letters of the 15-letter
			// message, 150 ms apart.
			for(int i=0;i<15;i++){
				mtnum++;	kansei(gbf);
				try{ Thread.sleep(150);}catch(InterruptedException e){}
			}
			stop(); return;
		}

	}
	
	public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new java.awt.Font("TimesRoman", java.awt.Font.BOLD, 26));	// ローディング
		g.setColor(new java.awt.Color(255,255,00));
		// Text is drawn only on every other call, over a freshly cleared area, which makes it
		// blink.
		if(dspfl==false)dspfl=true;
		else{
			dspfl=false;
			if(mtnum == 0){
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			}else{
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
			}
		}
		repaint();
	}

	public void kansei(Graphics g){	// 完成メッセージを一文字ずつ表示
		// Prefix length is mtnum-2, so this needs mtnum between 3 and 17.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		repaint();
	}

	/**
	 * Draws the fixed frame once: background, title, footer lines and a two-tone bevel around the
	 * play area.
	 */
	public void dspset(Graphics g){

		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black); 
		g.drawRect(5, 5, getSize().width-11, getSize().height-26);	// 線表示
		g.drawLine(5, 35, allx+10, 35);
		g.setFont(new java.awt.Font("TimesRoman", java.awt.Font.BOLD, 26));
		g.drawString("R    O     B     E     R     T", allx-485, 30);

		g.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));

		g.drawString("R o v e r t  Ver1.1",15,ally+54);
		g.drawString("Copyright (c) 2007- Kenta  All rights reserved",allx-235,ally+54);

		g.setColor(new Color(0,96,0));
		g.drawLine(6,36,allx+9, 36);	// ボーダー表示のようなもの
		g.drawLine(6,37,allx+8, 37);
		g.drawLine(6,38,6,ally+39);
		g.drawLine(7,38,7,ally+38);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+9,37,allx+9,ally+39);
		g.drawLine(allx+8,38,allx+8,ally+39);
		g.drawLine(8,ally+38,allx+7,ally+38);
		g.drawLine(7,ally+39,allx+7,ally+39);
	}

	/**
	 * Rebuilds the whole play area in gbf from game state after every change. An empty stock shows
	 * an outline with a mark: a cross when all cards are played or both recycles are used, a
	 * circle when a recycle is possible.
	 */
	public void playgame(Graphics g){

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new java.awt.Font("TimesRoman", java.awt.Font.BOLD, 14));
		g.drawString("残り枚数："+(52-dinum),dix+cdw+w,diy+20);

		g.setColor(new java.awt.Color(0,158,0));
		g.drawImage(cardimg[di[0]], dix, diy, this);

		if(tenum > 0){
			g.drawImage(backimg[backnum],tex,tey,this);
		}else{
			g.drawRect(tex,tey,cdw,cdh);
			if(dinum==52){
				batu(g);
			}else if(tefl==true){
				if(teuse==2)
					batu(g);
				else
					maru(g);
			}else if(honum > 0){
				maru(g);
			}

			g.setColor(new java.awt.Color(0,158,0));		

		}

		if(honum > 0)
			g.drawImage(cardimg[ho[honum-1]], hox, hoy,this);
		else
			g.drawRect(hox,hoy,cdw,cdh);

		if(finishfl==false){
			g.setColor(Color.red);
			g.setFont(new java.awt.Font("TimesRoman", java.awt.Font.BOLD, 14));
			g.drawString("これ以上、置けません",dix+cdw+w,diy+50);
		}

		// At stage 2 the animation has not yet run, so it is started here. After it, with mtnum
		// above 2, each redraw shows the full message.
		if(dinum >= 52){
			g.setColor(Color.black);
			g.setFont(f1);
			if(mtnum == 2){
				th = new Thread(this);th.start();
			}else
				g.drawString(kans,(allx-kanlen)/2,ally/2);
			finishfl = true;
		}

		repaint();

	}

	/**
	 * Each stroke of the cross is seven adjacent one-pixel diagonals, making it 7 px thick, in a
	 * square centred vertically on the card.
	 */
	public void batu(Graphics g){
	// バッテン描画
		g.setColor(Color.red);
		int xx1,yy1,xx2,yy2;
		xx1 = tex+10; yy1 = tey+10+cdh/2-cdw/2; xx2 = tex+cdw-16; yy2 = tey+cdh/2+cdw/2-10;
		g.drawLine(xx1,yy1,xx2,yy2);	g.drawLine(xx1+1,yy1,xx2+1,yy2);
		g.drawLine(xx1+2,yy1,xx2+2,yy2);g.drawLine(xx1+3,yy1,xx2+3,yy2);
		g.drawLine(xx1+4,yy1,xx2+4,yy2);g.drawLine(xx1+5,yy1,xx2+5,yy2);	
		g.drawLine(xx1+6,yy1,xx2+6,yy2);g.drawLine(xx1,yy2,xx2,yy1);	
		g.drawLine(xx1+1,yy2,xx2+1,yy1);g.drawLine(xx1+2,yy2,xx2+2,yy1);
		g.drawLine(xx1+3,yy2,xx2+3,yy1);g.drawLine(xx1+4,yy2,xx2+4,yy1);
		g.drawLine(xx1+5,yy2,xx2+5,yy1);g.drawLine(xx1+6,yy2,xx2+6,yy1);
	}

	/**
	 * Draws a ring: a circle of diameter cdw-20 covered by a green circle 10 px smaller, offset 5
	 * px, leaving a 5 px band. It is yellow after one recycle, green otherwise.
	 */
	public void maru(Graphics g){

		if(teuse==1)
			g.setColor(new Color(255,255,0));
		else
			g.setColor(new Color(0,255,0));
		g.fillOval(tex+10,tey+10+cdh/2-cdw/2,cdw-20,cdw-20);
		g.setColor(new Color(0,128,0));
		g.fillOval(tex+15,tey+15+cdh/2-cdw/2,cdw-30,cdw-30);

	}

	public void actionPerformed(ActionEvent e){

		if (e.getSource()==trybt){
			restart();
			playgame(gbf);

		}else if (e.getSource()==setbt){
			chngfl = false;
			// The dialog is modal, so setVisible blocks until it closes and chngfl then holds its
			// result.
			SetRbt setei = new SetRbt(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl==true){
				chngfl=false;restart();playgame(gbf);
			}
		}
	}
	public void mouseClicked(MouseEvent e){
		int x,y,bfcd;
		int prspl = 0;
		x = e.getX()-zx;
		y = e.getY()-zy;

		// Hit test in play-area coordinates; only the stock and the waste respond to clicks.
		if(x>=tex && x<tex+cdw && y>=tey && y<tey+cdh){	// 手札
			prspl = 1;
		}else if(x>=hox && x<hox+cdw && y>=hoy && y<hoy+cdh){	// 手持ち札
			prspl = 2;
		}
		if(prspl > 0) {
			switch(prspl) {
				case 1:
					if(tenum>0){ // 置き場所
						// Draw: the top of the stock moves to the top of the waste.
						tenum--;ho[honum]=te[tenum];te[tenum] = 0; honum++;
					}else{
						// Without the limit, the count is reset first, so teuse<2 always passes.
						if(tefl==false)teuse=0;
						if(teuse<2){
							teuse++;	// 手札→山札へ返却
							// Reverses the waste into the stock: ho[0], the first card drawn,
							// lands on te[honum-1], the stock top, so cards come out in the same
							// order again.
							for(int i=0;i<honum;i++){
								te[honum-i-1]=ho[i]; ho[i]=0;
							}
							tenum = honum;honum=0;
						}
					}
					break;
				case 2:
					if(honum>0){//手持ち札処理
						bfcd = (ho[honum-1]-1)%13+1;
						boolean okfl = false;
						// Neighbour test with wrap: an ace takes a 2 or a king, a king takes a
						// queen or an ace, and a 7 takes a 6 or an 8.
						if(di[1]==1){
							if(bfcd==2 || bfcd==13)okfl=true;
						}else if(di[1]==13){
							if(bfcd==12 || bfcd==1)okfl = true;
						}else if(di[1]+1==bfcd || di[1]-1==bfcd) okfl=true;
						if(okfl==true){
							di[0] = ho[honum-1];di[1]=bfcd;
							honum--; ho[honum]=0; dinum++;
						}
					}
					break;
			}
		}
		// The stuck state is recomputed after every click, including clicks that miss.
		finishfl = cardcheck();
		playgame(gbf);

	}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	/**
	 * Reports whether a move can still be reached. It checks any stock card first, since each will
	 * be drawn in turn, then the waste top, then any waste card if a recycle remains. The result
	 * is forced true when the message is off or all 52 cards are played.
	 */
	public boolean cardcheck(){
		int i,bfcd;
		boolean okfl,chkfl = false;

		if(tenum > 0){
			for(i=0;i<tenum;i++){
				bfcd = (te[i]-1)%13+1;
				if(di[1]==1){
					if(bfcd==2 || bfcd==13)chkfl=true;
				}else if(di[1]==13){
					if(bfcd==12 || bfcd==1)chkfl = true;
				}else if(di[1]+1==bfcd || di[1]-1==bfcd) chkfl=true;
				if(chkfl == true)break;
			}
		}

		if(chkfl == false){
			okfl=false;
			if(honum > 0){
				bfcd = (ho[honum-1]-1)%13+1;
				if(di[1]==1){
					if(bfcd==2 || bfcd==13)chkfl=true;
				}else if(di[1]==13){
					if(bfcd==12 || bfcd==1)chkfl = true;
				}else if(di[1]+1==bfcd || di[1]-1==bfcd) chkfl=true;
				if(chkfl==false){
					if(tefl==false){ // 手札条件なし
						okfl=true;
					}else if (teuse<2){ // 手札条件あり
						okfl=true;
					}
					if(okfl==true){
						for(i=0;i<honum;i++){
							bfcd = (ho[i]-1)%13+1;
							if(di[1]==1){
								if(bfcd==2 || bfcd==13)chkfl=true;
							}else if(di[1]==13){
								if(bfcd==12 || bfcd==1)chkfl = true;
							}else if(di[1]+1==bfcd || di[1]-1==bfcd) chkfl=true;
							if(chkfl == true)break;
						}
					}
				}
			}
		}

		if(msgfl==false)chkfl = true;	// メッセージ不要設定時は常にtrue

		if(dinum == 52)chkfl = true;	// トランプ終了時はtrue		

		return(chkfl);
	}

	/**
	 * Walks up the containers to the nearest Frame to own the dialog; returns null if there is
	 * none.
	 */
	public Frame getFrame(){
        Container parent = getParent();
		while(!(parent instanceof Frame) && parent != null) {
			parent = parent.getParent();
		}
		return((Frame)parent);
	}

}
