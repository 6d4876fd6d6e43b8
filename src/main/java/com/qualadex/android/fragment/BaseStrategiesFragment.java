package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.qualadex.android.R;
import com.qualadex.android.loader.ExamStrategyAssetLoader;
import com.qualadex.android.loader.StudyStrategyAssetLoader;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * Pager page for exam or study strategies. The loader id decides which asset type is loaded by
 * mAsset's id and shown in mContent.
 */
public abstract class BaseStrategiesFragment extends BasePagerLoaderFragment {

    /**
     * Must stay apart from BaseFragment's ads loader id 20, which the default branches below pass
     * up.
     */
    protected static final int EXAM_STRATEGY_LOADER = 150;
    protected static final int STUDY_STRATEGY_LOADER = 160;

    protected ContentSmartView mContent;
    private Button mNextButton;
    private ImageButton mPreviousButton;

    /**
     * Called to have the fragment instantiate its user interface
     * view. This is optional, and non-graphical fragments
     * can return null (which is the default implementation).
     * This will be called between {@link #onCreate(Bundle)} and
     * {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.  The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated from mContext, not the inflater argument. mView has to be set here because
        // BaseFragment looks up the ad container in it on resume.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_strategy, container, false);
        mContent = (ContentSmartView) mView.findViewById(R.id.content);
        mNextButton = (Button) mView.findViewById(R.id.lbl_flip);
        mNextButton.setOnClickListener(this);
        mPreviousButton = (ImageButton) mView.findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(this);
        // The layout's btn_next stays hidden, and lbl_flip serves as the next button.
        mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);

        if (!bHasPrevious) {
            mPreviousButton.setVisibility(View.INVISIBLE);
        }
        // On the last page the button reads Done but still calls nextModel.
        mNextButton.setText((bHasNext ? R.string.next : R.string.done));
        // 0 matches no loader id, so subclasses first draw from the mAsset given in the arguments,
        // before any load finishes.
        updateView(0);
        return mView;
    }

    /**
     * Instantiate and return a new Loader for the given ID. This will only deliver
     * <var> result</var> to the client; all other methods must be handled by the
     * overriding class
     *
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // For the strategy ids, mAsset must be non-null, coming from the KEY_ID argument.
        // forceLoad starts loading as soon as the loader is created.
        Loader loader = null;
        switch (id) {
            case EXAM_STRATEGY_LOADER:
                loader = new ExamStrategyAssetLoader(mContext, String.valueOf(mAsset.getId()));
                loader.forceLoad();
                break;
            case STUDY_STRATEGY_LOADER:
                loader = new StudyStrategyAssetLoader(mContext, String.valueOf(mAsset.getId()));
                loader.forceLoad();
                break;
            default:
                // The ads id and any other id are handled by BaseFragment.
                loader = super.onCreateLoader(id, args);
                break;
        }
        return loader;
    }

    /**
     * Called when a previously created loader has finished its load.  Note
     * that normally an application is <em>not</em> allowed to commit fragment
     * transactions while in this call, since it can happen after an
     * activity's state is saved.  See {@link android.app.FragmentManager#beginTransaction()
     * FragmentManager.openTransaction()} for further discussion on this.
     * <p/>
     * <p>This function is guaranteed to be called prior to the release of
     * the last data that was supplied for this Loader.  At this point
     * you should remove all use of the old data (since it will be released
     * soon), but should not do your own release of the data since its Loader
     * owns it and will take care of that.  The Loader will take care of
     * management of its data so you don't have to.  In particular:
     * <p/>
     * <ul>
     * <li> <p>The Loader will monitor for changes to the data, and report
     * them to you through new calls here.  You should not monitor the
     * data yourself.  For example, if the data is a {@link android.database.Cursor}
     * and you place it in a {@link android.widget.CursorAdapter}, use
     * the {@link android.widget.CursorAdapter#CursorAdapter(android.content.Context,
     * android.database.Cursor, int)} constructor <em>without</em> passing
     * in either {@link android.widget.CursorAdapter#FLAG_AUTO_REQUERY}
     * or {@link android.widget.CursorAdapter#FLAG_REGISTER_CONTENT_OBSERVER}
     * (that is, use 0 for the flags argument).  This prevents the CursorAdapter
     * from doing its own observing of the Cursor, which is not needed since
     * when a change happens you will get a new Cursor throw another call
     * here.
     * <li> <p>The Loader will release the data once it knows the application
     * is no longer using it.  For example, if the data is
     * a {@link android.database.Cursor} from a {@link android.content.CursorLoader},
     * you should not call close() on it yourself.  If the Cursor is being placed in a
     * {@link android.widget.CursorAdapter}, you should use the
     * {@link android.widget.CursorAdapter#swapCursor(android.database.Cursor)}
     * method so that the old Cursor is not closed.
     * </ul>
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case EXAM_STRATEGY_LOADER:
                // On null or a wrong type the asset from the arguments is kept, and updateView
                // still runs, so the page is drawn either way.
                if (data != null && data instanceof ExamStrategyAsset) {
                    mAsset = (ExamStrategyAsset) data;
                }
                updateView(EXAM_STRATEGY_LOADER);
                break;
            case STUDY_STRATEGY_LOADER:
                if (data != null && data instanceof StudyStrategyAsset) {
                    mAsset = (StudyStrategyAsset) data;
                }
                updateView(STUDY_STRATEGY_LOADER);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}
