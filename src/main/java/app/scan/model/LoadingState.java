/*
 * An ApiResult state whose isLoading is always true, since the only constructor sets it. Equality
 * and the hash code depend solely on that flag.
 */
package app.scan.model;

public final class LoadingState extends ApiResult {
   public final boolean isLoading;

   @Override
   public final String toString() {
      return "Loading(isLoading=" + this.isLoading + ")";
   }

   @Override
   public final int hashCode() {
      // Equal states have the same isLoading, so they also hash alike.
      return Boolean.hashCode(this.isLoading);
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         // The instanceof check rejects null and any other ApiResult type.
         if (other instanceof LoadingState) {
            LoadingState state = (LoadingState)other;
            if (this.isLoading == state.isLoading) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public LoadingState() {
      super();
      this.isLoading = true;
   }
}
