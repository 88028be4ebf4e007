/*
 * Returns the static instance field of NetworkDialogManager as it stands, without creating
 * anything.
 */
package app.scan;

public abstract class ViewStateProvider {
   public static NetworkDialogManager getDefaultState() {
       return NetworkDialogManager.instance;
   }
}
