/*
 * Lets an object be told which Action, IN or OUT, to perform.
 */
package edward.com.animation.effects;

import android.support.annotation.NonNull;

public interface HasAction {
    void setAction(@NonNull Action action);
}
