package unnamed;

import android.net.Uri;

public interface UriCallback {

	void onUriSelected(Uri uri);

}
