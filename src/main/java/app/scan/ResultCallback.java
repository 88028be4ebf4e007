/*
 * Reports one outcome: whether every item was granted, plus the granted and denied lists.
 */
package app.scan;

import java.util.List;

public interface ResultCallback {
   void onResult(boolean allGranted, List grantedList, List deniedList);
}
