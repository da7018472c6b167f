package unnamed;

/**
 * The application's component, built once in ShiciApplication.onCreate and handed out by
 * getAppComponent().
 */
public final class AppComponent {
}
