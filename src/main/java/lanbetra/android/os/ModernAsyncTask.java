package lanbetra.android.os;

import android.os.AsyncTask;

/**
 * The app's background task: AsyncTask, run one at a time on its serial executor.
 */
public abstract class ModernAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
