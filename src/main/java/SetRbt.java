/*
 * Modal settings dialog for the card applet. It lets the player browse card-back images, choose
 * whether the stock may be recycled without limit or only for three passes, and choose whether the
 * stuck message is shown. The constructor reads the current choices from robert's static fields.
 * The browse buttons change only a local back index and repaint the preview. Confirm or default
 * writes the choices back to those statics and sets the change flag, so the applet redeals once
 * its modal call returns. Cancel or closing the window leaves every static as it was.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// 設定用ダイアログクラス

class SetRbt extends Dialog implements ActionListener, ItemListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Never assigned here; all applet state is reached through robert's static fields instead.
	 */
	robert parent;

	private Button btok,btcan,btkt,btnx,btbf;
	private CheckboxGroup tegrp;
	private Checkbox cbteno,cbteyes;
	private CheckboxGroup msgrp;
	private Checkbox msgno, msgys;

	// ダブルバッファ用
	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;

	/**
	 * Index into robert.backimg of the back being previewed. It is copied to robert.backnum only
	 * on confirm, so browsing and then cancelling changes nothing.
	 */
	private int bango;
	private int picw, pich;

	public SetRbt(Frame Parent,String title,boolean modal){
		super(Parent,title, modal);
		setSize(440,280);
		setResizable(false);	// サイズ変更不可
		// Card size must already have been measured by the applet's loader, since the browse
		// buttons and the preview are placed from it.
		picw = robert.cdw; pich = robert.cdh;

		bango = robert.backnum;

		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		tegrp = new CheckboxGroup();
		cbteno = new Checkbox("制限なし",tegrp,true);		add(cbteno);	cbteno.setBounds(170,190,100,20);
		cbteyes= new Checkbox("３巡のみ",tegrp,false);	add(cbteyes);	cbteyes.setBounds(300,190,100,20);
		cbteno.addItemListener(this); cbteyes.addItemListener(this);

		msgrp = new CheckboxGroup();
		msgno   = new Checkbox("表示しない",msgrp,true);	add(msgno);		msgno.setBounds(170,220,100,20);
		msgys = new Checkbox("表示する",msgrp,false);		add(msgys);		msgys.setBounds(300,220,100,20);
		msgno.addItemListener(this);msgys.addItemListener(this);

		add(btok   = new Button("実　　　行"));	btok.setBounds(300, 60, 80, 20);
		             add(btkt   = new Button("既定値"));		btkt.setBounds(300, 95, 80, 20);
		             add(btcan  = new Button("キャンセル"));	btcan.setBounds(300,130, 80, 20);
		btok.addActionListener(this);btkt.addActionListener(this);		btcan.addActionListener(this);

		// The browse buttons are offset by half the card size so they sit beside the centred
		// preview at mid-height.
		add(btnx = new Button("進　む"));	btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));	btbf.setBounds( 70-picw/2,pich/2+60,60,20);
		btnx.addActionListener(this);	btbf.addActionListener(this);

		// The radio groups start from the live settings, overriding the states given when the
		// checkboxes were built.
		if(robert.tefl == true)cbteyes.setState(true);
		else if(robert.tefl == false)cbteno.setState(true);
		if(robert.msgfl == false)msgno.setState(true);
		else if(robert.msgfl == true)msgys.setState(true);

		addWindowListener(new DlDispose());

		stdsz = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen using its fixed 440 by 280 size.
		setLocation((stdsz.width-getSize().width)/2, (stdsz.height-getSize().height)/2);

	}
	/**
	 * Redraws the whole dialog into a fresh off-screen image and copies it in one step; update
	 * calls this directly, so the window is not cleared first and does not flicker.
	 */
	public void paint(Graphics g) {

		stdsz = getSize();
		stimgbf = createImage(stdsz.width,stdsz.height);
		stgbf = stimgbf.getGraphics();

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);
		// 囲み(ダイアログ枠)
		stgbf.setColor(Color.white);
		stgbf.drawRect(6, 30,stdsz.width-13,stdsz.height-60);
		stgbf.drawRect(25, 212,396,1);
		stgbf.drawRect(25, 242,396,1);

		// 文字の表示
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択", 150-picw/2, 50);
		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("手 札 使 用 回 数", 35, 205);
		stgbf.drawString("終 了 判 定 表 示",  35, 235);

		// 画面表示
		stgbf.drawImage(robert.backimg[bango], 150-picw/2, 60, this);

		// 終了
		g.drawImage(stimgbf, 0, 0, this);
		stgbf.dispose();

	}

	public void update(Graphics g) {
		paint(g);
	}

	public void actionPerformed(ActionEvent e){
		boolean endfl=false;
		if (e.getSource()==btok){
			if(cbteno.getState())robert.tefl = false; 
			else if(cbteyes.getState())robert.tefl = true;
			if(msgno.getState()) robert.msgfl = false; 
			else if(msgys.getState()) robert.msgfl = true;
			// Only the confirm path commits the browsed back index.
			robert.backnum = bango;
			endfl = true; robert.chngfl = true;
		}else if(e.getSource()==btkt){
			// These defaults match those set in the applet's init: limited passes, back 1 and the
			// message shown. The radio buttons are ignored on this path.
			robert.tefl = true;	// 既定値として
			robert.backnum = 1;
			endfl = true; robert.chngfl = true;
			robert.msgfl = true;
		}else if (e.getSource()==btcan){
			endfl=true;
		}else if (e.getSource()==btnx){
			// Wraps around. With backmax 5, index 4 moves to 0, and going back from 0 gives 4.
			bango++;
			if(bango == robert.backmax)bango=0;
		}else if (e.getSource()==btbf){
			bango--;
			if(bango < 0)bango=robert.backmax-1;
		}
		if(endfl == true){
			setVisible(false); dispose();
		}else{
			// Browsing keeps the dialog open and only redraws the preview.
			repaint();
		}

	}
	public void itemStateChanged(ItemEvent e) {

	}

	public void destroy() {
		stgbf.dispose();
	}


	class DlDispose extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			dispose();
		}
	}

}
