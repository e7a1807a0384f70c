/*
 * MIDlet that builds its model from a list of property resources, with the last one chosen by the
 * APPV application property, and creates an AppController to handle it.
 */
package unnamed;

public class MobiClient extends GameMidlet {

    protected final MidletProperties createModel() {
        String variant = getAppProperty("APPV");
        // A missing or blank APPV falls back to "prld". For example, APPV "abc" loads
        // "/abc.properties" fourth, after the three fixed files.
        if (variant == null || variant.trim().length() == 0)
            variant = "prld";

        String[] resources = new String[]{
                "/layout.properties",
                "/app.properties",
                "/device.properties",
                "/" + variant + ".properties", null
        };

        AppConfig config = new AppConfig();
        String[] configKeys = AppConfig.configKeys;

        return MidletProperties.create(this, resources, config, configKeys);
    }

    protected final BaseController createHandler(MidletProperties model) {
        return new AppController(model);
    }
}
