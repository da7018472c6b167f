package unnamed

import android.content.Context

/**
 * RecordScreenView constructs one when it builds its views and keeps no reference; nothing reads
 * it, so it holds nothing.
 */
class RecordHelper(context: Context)
