/*
 * Keeps the scan screen's view binding as a public property.
 */
package app.scan

import android.content.Context
import app.scan.databinding.ScanBinding

class BindingHolder(context: Context, val binding: ScanBinding,
                    textSizeConverter: TextSizeConverter) {

}
