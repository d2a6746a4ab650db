// Stand-in for the Facebook SDK's CallbackManager. The stand-in LoginButton answers its callback
// directly, so no activity result is ever meant for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
