// スタンドイン：JDK から無くなったアプレットビューアの代わり。ホストの役だけをする。
// robert を作り、コードベース（robert.class のあるフォルダか jar）と画像の読み込みを渡し、
// アプレットタグの width・height のように 700x480 の Frame に載せる。閉じると stop・destroy して終了。
// テストも同じこのクラスで robert を載せる。
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext {
	Frame fr = new Frame("ROBERT");
	robert ap = new robert();
	URL base = robert.class.getProtectionDomain().getCodeSource().getLocation();

	AppletViewer(){
		ap.setStub(this);
		ap.setPreferredSize(new Dimension(700,480));
		fr.add(ap);	fr.pack();		// 表示可能にしてから（init が createImage を使う）
		ap.setVisible(false);		// init の setBackground が gfix より先に paint を呼ばないように
		ap.init();	ap.start();	ap.setVisible(true);
		fr.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				ap.stop();	ap.destroy();	System.exit(0);
			}
		});
		fr.setVisible(true);
	}

	// イベントスレッドで載せる
	static AppletViewer open() throws Exception {
		AppletViewer v[] = new AppletViewer[1];
		EventQueue.invokeAndWait(() -> v[0] = new AppletViewer());
		return v[0];
	}

	public static void main(String[] args) throws Exception {
		open();
	}

	// AppletStub
	public boolean isActive(){ return true; }
	public URL getDocumentBase(){ return base; }
	public URL getCodeBase(){ return base; }
	/**
	 * Every parameter is null here, whereas a real applet host returns the param values from the
	 * applet tag.
	 */
	public String getParameter(String name){ return null; }
	public AppletContext getAppletContext(){ return this; }
	public void appletResize(int width, int height){}

	// AppletContext：画像の読み込みのほかは何もしない
	public Image getImage(URL url){ return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url){ return null; }
	public Applet getApplet(String name){ return null; }
	public Enumeration<Applet> getApplets(){ return Collections.emptyEnumeration(); }
	public void showDocument(URL url){}
	public void showDocument(URL url, String target){}
	public void showStatus(String status){}
	public void setStream(String key, InputStream stream){}
	public InputStream getStream(String key){ return null; }
	public Iterator<String> getStreamKeys(){ return Collections.emptyIterator(); }
}
