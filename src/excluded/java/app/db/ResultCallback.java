/*
 * Callback that receives a success flag and two untyped result lists.
 */
package app.db;

import java.util.List;

public interface ResultCallback {
    void onResult(boolean success, List items, List otherItems);
}
