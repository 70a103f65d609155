package unnamed;

import android.app.Application;

/** Sets up what the live views need: the image loader. */
public class ModuleInit {
    /**
     * Needs the Application before any live view loads avatars.
     */
    public static void init(Application app) {
        DefaultAvatar.ensureLoader(app);
    }
}
