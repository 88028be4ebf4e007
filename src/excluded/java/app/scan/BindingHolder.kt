package app.scan

import android.content.Context
import o0.ScanBinding

/**
 * Exposes the scan binding as a read-only property.
 */
class BindingHolder(context: Context, val binding: ScanBinding,
                    textSizeConverter: TextSizeConverter) {

}
