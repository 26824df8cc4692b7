package galvario.stereogramviewer.application;

import android.app.Application;

/**
 * The app's Application, registered in the manifest. BaseActivity keeps it as its app.
 */
public class StereogramApp extends Application {
}
