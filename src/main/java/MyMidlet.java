/*
 * Entry point of the application: the constructor initialises Billing, stores the static instance
 * and display and shows a GameScreen. pauseApp forwards hideNotify to the active screen, and
 * shutdown saves the record before destroying the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet {

    private GameScreen canvas;
    public static MyMidlet instance;
    public static Display display;

    public MyMidlet() {
        String token = "fSrSjIzSvPxDgPVpepxvVaHvLDM=";
        String appId = "YOUR_APP_ID";
        int code = 10763;
        Billing.init(appId);
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameScreen();
        display.setCurrent(canvas);
    }

    public void startApp() {
    }

    public void pauseApp() {
        if (canvas.activeScreen != null) {
            canvas.activeScreen.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        // Clearing activeScreen first means a later pauseApp finds null and skips hideNotify.
        canvas.activeScreen = null;
        notifyDestroyed();
    }

    public final void shutdown() {
        if (GameCanvas.recordStore != null) {
            GameCanvas.saveRecord(GameCanvas.recordId);
        }
        destroyApp(true);
    }
}
