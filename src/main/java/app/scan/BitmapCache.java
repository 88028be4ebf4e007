/*
 * Keeps a front bitmap and a portrait bitmap on one shared instance, which getInstance obtains
 * from an InstanceProvider.
 */
package app.scan;

import android.graphics.Bitmap;

public final class BitmapCache {
   public Bitmap frontBitmap;
   public Bitmap portraitBitmap;
   /**
    * Being volatile, a write to the shared instance is visible to other threads.
    */
   public static volatile BitmapCache instance;
   public static final InstanceProvider lock = new InstanceProvider();

   public static BitmapCache getInstance() {
      return lock.getInstance();
   }

   public final void setFrontBitmap(Bitmap frontBitmap) {
      this.frontBitmap = frontBitmap;
   }

   public final Bitmap getPortraitBitmap() {
      return portraitBitmap;
   }
}
