/*
 * Checks the robert card game by driving one applet instance, loaded once through AppletViewer,
 * with synthetic AWT events on the event thread, then reading its fields and pixels of its
 * offscreen image. Each test first rigs the stock, held pile and discard with deal, then clicks or
 * presses buttons and compares the result. The tests share that one applet and the static flags
 * tefl, msgfl and backnum, so name order runs job1 first against the untouched opening deal. The
 * helpers use invokeAndWait, so every field read after a helper sees finished event handling.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// JOBS.md の仕事ごとに一つ。robert は AppletViewer が起動と同じように載せる。
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RobertTest {
	static AppletViewer v;
	static robert ap;
	/**
	 * Future of the settings-button press; get returns only after the dialog is closed, which is
	 * how shut waits for it.
	 */
	static FutureTask<Void> dlgtask;

	@BeforeClass public static void open() throws Exception {
		v = AppletViewer.open();	ap = v.ap;
		// Waits at most ten seconds; with no loading thread it goes straight on.
		Thread th = ap.th;		// 読み込みスレッドが配り終えるまで
		if(th != null)th.join(10000);
	}

	@AfterClass public static void close(){
		v.fr.dispose();
	}

	static void on(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }
	static void fire(Button b){ b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel())); }
	static void press(Button b) throws Exception { on(() -> fire(b)); }
	static void click(int x,int y) throws Exception {	// 盤の (x,y)
		// Board positions are shifted by zx and zy, so tests pass positions relative to the
		// board's origin.
		on(() -> ap.dispatchEvent(new MouseEvent(ap,MouseEvent.MOUSE_CLICKED,0,0,x+ap.zx,y+ap.zy,1,false)));
	}
	/**
	 * The alpha byte is masked off so colours compare as plain 0xRRGGBB.
	 */
	static int px(int x,int y){ return ((BufferedImage)ap.imgbf).getRGB(x,y) & 0xffffff; }
	static int ring(){ return px(ap.tex+12,ap.tey+ap.cdh/2); }	// 空の山札の輪の色
	static boolean red(int x0,int y0,int x1,int y1){
		// Scans the half-open box [x0,x1) by [y0,y1) and stops at the first pure red pixel; an
		// empty box gives false.
		for(int x=x0;x<x1;x++)for(int y=y0;y<y1;y++)if(px(x,y)==0xff0000)return true;
		return false;
	}
	static boolean cross(){ return red(ap.tex,ap.tey,ap.tex+ap.cdw,ap.tey+ap.cdh); }
	static boolean endmsg(){ return red(ap.dix+ap.cdw+ap.w,ap.diy+35,ap.allx,ap.diy+55); }

	// 開始で配り直し、山札 t（末尾が上）、手持ち h（末尾が上）、捨て札 d を置く
	static void deal(int t[],int h[],int d,int use) throws Exception {
		// Flags are reset before the new game so each test starts with the three-pass limit and
		// message on, whatever an earlier test left.
		robert.tefl = true;	robert.msgfl = true;
		press(ap.trybt);
		// Only the first t.length entries are overwritten; tenum alone bounds what counts as
		// stock.
		System.arraycopy(t,0,ap.te,0,t.length);	ap.tenum = t.length;
		System.arraycopy(h,0,ap.ho,0,h.length);	ap.honum = h.length;
		// di[1] is the rank: (d-1)%13+1 maps 1..52 onto 1..13, e.g. 27 gives 26%13+1=1 and 26
		// gives 13. dinum counts every other card as discarded so the total stays 52.
		ap.di[0] = d;	ap.di[1] = (d-1)%13+1;	ap.dinum = 52-t.length-h.length;	ap.teuse = use;
	}
	static void stock() throws Exception { click(ap.tex,ap.tey); }
	static void held() throws Exception { click(ap.hox,ap.hoy); }

	@Test public void job1Start() throws Exception {
		assertEquals(72,robert.cdw);	assertEquals(96,robert.cdh);	assertEquals(5,robert.backmax);
		assertEquals(1,ap.dinum);	assertEquals(51,ap.tenum);	assertEquals(0,ap.honum);
		BufferedImage back = ImageIO.read(robert.class.getResource("back.gif"));
		assertEquals(back.getRGB(robert.cdw+5,5) & 0xffffff,px(ap.tex+5,ap.tey+5));	// 裏面 1
	}

	@Test public void job2NewGame() throws Exception {
		deal(new int[]{},new int[]{5,9},1,2);
		press(ap.trybt);
		assertEquals(51,ap.tenum);	assertEquals(0,ap.honum);	assertEquals(0,ap.teuse);	assertEquals(1,ap.dinum);
		int all[] = Arrays.copyOf(ap.te,52);	all[51] = ap.di[0];	Arrays.sort(all);
		for(int i=0;i<52;i++)assertEquals(i+1,all[i]);
		assertTrue(ap.cardcheck());
	}

	@Test public void job3DrawAndRecycle() throws Exception {
		int t[] = {5,7,9};
		deal(t,new int[]{},1,0);
		for(int i=0;i<3;i++)stock();
		// Stock {5,7,9} is drawn from its end, so held becomes 9,7,5 with 5 on top.
		assertArrayEquals(new int[]{9,7,5},Arrays.copyOf(ap.ho,3));	assertEquals(0,ap.tenum);
		assertEquals(0x00ff00,ring());
		stock();	// 最初に引いた札が上に戻る
		assertArrayEquals(t,Arrays.copyOf(ap.te,3));	assertEquals(0,ap.honum);	assertEquals(1,ap.teuse);
		for(int i=0;i<3;i++)stock();
		assertEquals(0xffff00,ring());
		// Second recycle, then a third pass empties the stock again.
		stock();	for(int i=0;i<3;i++)stock();
		assertTrue(cross());
		stock();	// ３巡のみ：3 回目は断られる
		assertEquals(0,ap.tenum);	assertEquals(3,ap.honum);
		robert.tefl = false;	stock();	// 制限なし
		assertEquals(3,ap.tenum);
	}

	@Test public void job4Play() throws Exception {
		deal(new int[]{},new int[]{5,12,26,14,13,27},2,0);
		// Held cards are played from the end: 27 (A) on 2, 13 (K) on A, 14 (A) on K, 26 (K) on A,
		// 12 (Q) on K, so ranks wrap between K and A.
		for(int r: new int[]{1,13,1,13,12}){	// A→2, K→A, A→K, K→A, Q→K
			held();	assertEquals(r,ap.di[1]);
		}
		held();	click(ap.dix,ap.diy);	click(0,0);	// 5 は Q の隣でない。捨て札や外は何もしない
		assertEquals(12,ap.di[0]);	assertEquals(1,ap.honum);	assertEquals(51,ap.dinum);
		// With the held pile empty, clicking it leaves the lone stock card in place.
		deal(new int[]{2},new int[]{},1,0);
		held();
		assertEquals(1,ap.tenum);	assertEquals(0,ap.honum);	assertEquals(51,ap.dinum);
	}

	@Test public void job5EndCheck() throws Exception {
		deal(new int[]{5,11},new int[]{},12,2);	assertTrue(ap.cardcheck());	// 山札の J
		deal(new int[]{},new int[]{5,13},12,2);	assertTrue(ap.cardcheck());	// 手持ちの上の K
		deal(new int[]{},new int[]{},12,2);	assertTrue(ap.cardcheck());	// 52 枚
		deal(new int[]{},new int[]{11,5},12,2);	// J は下にあり、もう巡れない
		held();
		assertFalse(ap.finishfl);	assertTrue(endmsg());
		// One pass used still leaves a recycle, so a move remains.
		ap.teuse = 1;	assertTrue(ap.cardcheck());
		robert.tefl = false;	ap.teuse = 2;	assertTrue(ap.cardcheck());
		robert.tefl = true;	robert.msgfl = false;	held();
		assertTrue(ap.finishfl);	assertFalse(endmsg());
	}

	@Test public void job6Win() throws Exception {
		deal(new int[]{},new int[]{13},12,2);
		// Stopping and restarting replaces the thread, so the new one is joined before mtnum is
		// read.
		ap.stop();	ap.start();	// ホストが止めて再開しても途中の勝負に完成表示は出ない
		Thread t = ap.th;	if(t != null)t.join(5000);
		assertEquals(2,ap.mtnum);
		held();
		assertEquals(52,ap.dinum);	assertTrue(cross());
		// Polls for up to about five seconds.
		for(int i=0;ap.mtnum<17 && i<100;i++)Thread.sleep(50);
		assertEquals(17,ap.mtnum);
		press(ap.trybt);
		assertEquals(2,ap.mtnum);
	}

	static SetRbt settings() throws Exception {
		dlgtask = new FutureTask<Void>(() -> fire(ap.setbt),null);
		// invokeLater, not invokeAndWait, because the press blocks the event thread's caller while
		// the modal dialog is open.
		EventQueue.invokeLater(dlgtask);
		// Polls the open windows for up to about five seconds.
		for(int i=0;i<100;i++){
			for(Window w: Window.getWindows())if(w instanceof SetRbt && w.isShowing())return (SetRbt)w;
			Thread.sleep(50);
		}
		throw new AssertionError("設定が開かない");
	}
	static Component find(SetRbt d,String label){
		for(Component c: d.getComponents())
			if(label.equals(c instanceof Button ? ((Button)c).getLabel() : ((Checkbox)c).getLabel()))return c;
		throw new AssertionError(label);
	}
	static void press(SetRbt d,String label) throws Exception { press((Button)find(d,label)); }
	static boolean checked(SetRbt d,String label){ return ((Checkbox)find(d,label)).getState(); }
	static void check(SetRbt d,String label) throws Exception { on(() -> ((Checkbox)find(d,label)).setState(true)); }
	static void shut(SetRbt d,String label) throws Exception { press(d,label);	dlgtask.get(5,TimeUnit.SECONDS); }

	@Test public void job7Settings() throws Exception {
		deal(new int[]{5},new int[]{7},1,0);
		SetRbt d = settings();
		assertTrue(d.isModal());	assertTrue(checked(d,"３巡のみ"));	assertTrue(checked(d,"表示する"));
		// backnum wraps past 4 back to 0.
		for(int i=0;i<4;i++)press(d,"進　む");	// 1→2→3→4→0
		check(d,"制限なし");	check(d,"表示しない");
		shut(d,"実　　　行");
		assertEquals(0,robert.backnum);	assertFalse(robert.tefl);	assertFalse(robert.msgfl);	assertEquals(51,ap.tenum);

		d = settings();
		assertTrue(checked(d,"制限なし"));	assertTrue(checked(d,"表示しない"));
		press(d,"戻　る");	// 0→4
		shut(d,"実　　　行");
		assertEquals(4,robert.backnum);

		// A lone stock card marks the game so the test can see that cancel and closing the window
		// leave it undealt.
		ap.tenum = 1;
		d = settings();	press(d,"戻　る");	shut(d,"キャンセル");
		SetRbt w = settings();	press(w,"進　む");
		on(() -> w.dispatchEvent(new WindowEvent(w,WindowEvent.WINDOW_CLOSING)));	dlgtask.get(5,TimeUnit.SECONDS);
		assertEquals(4,robert.backnum);	assertFalse(robert.tefl);	assertFalse(robert.msgfl);	assertEquals(1,ap.tenum);

		// Defaults restore backnum 1 and both flags, and redeal.
		d = settings();	shut(d,"既定値");
		assertEquals(1,robert.backnum);	assertTrue(robert.tefl);	assertTrue(robert.msgfl);	assertEquals(51,ap.tenum);
	}
}
