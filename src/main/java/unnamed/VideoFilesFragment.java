/*
 * The video page of the gallery import, the twin of UploadImagesFragment: a grid of the picked
 * folder's videos (UploadFilesAdapter) whose taps go to the VideoSelectionListener; reload follows
 * a folder change and deselectFile clears a pick removed elsewhere.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UploadFilesModel;
import com.cylelix.shortvideoapp.ui.activity.UploadFilesActivity;

import java.util.ArrayList;

public class VideoFilesFragment extends Fragment implements UploadFilesAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    private UploadFilesAdapter adapter = null;
    private ArrayList<UploadFilesModel> allFiles = new ArrayList<>();
    private int savedPosition;
    private int totalCount = 0;
    private ArrayList<UploadFilesModel> visibleFiles = new ArrayList<>();
    protected VideoSelectionListener listener;
    private boolean folderChanged;
    private boolean firstLoad;

    public VideoFilesFragment() {
    }

    public VideoFilesFragment(ArrayList<UploadFilesModel> uploadFilesModels) {
        this.allFiles = null;
        this.allFiles = uploadFilesModels;
        totalCount = allFiles.size();
        adapter = null;
    }

    private ArrayList<UploadFilesModel> filterByFolder(ArrayList<UploadFilesModel> list, String fileName) {
        ArrayList<UploadFilesModel> files = new ArrayList<>();
        if (!fileName.equalsIgnoreCase("All")) {
            for (UploadFilesModel model : list) {
                if (model.getFolder().equalsIgnoreCase(fileName)) {
                    files.add(model);
                }
            }
            return files;
        }
        return list;
    }

    private void refresh() {
        updateList();
    }

    public static VideoFilesFragment newInstance(ArrayList<UploadFilesModel> uploadFilesModels) {
        return new VideoFilesFragment(uploadFilesModels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View currentFragmentView = inflater.inflate(R.layout.fragment_upload_image, container, false);
        initViews(currentFragmentView);
        refresh();
        return currentFragmentView;

    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerViewUploadImagesFragment);
        noRecordsLayout = v.findViewById(R.id.llNoRecordsUploadImagesFragment);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        savedPosition = totalCount;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }


    private void updateList() {
        if (firstLoad) {
            firstLoad = false;
            if (allFiles != null && allFiles.size() > 0) {
                visibleFiles = filterByFolder(allFiles, UploadFilesActivity.selectedFolder);
                adapter = new UploadFilesAdapter(getActivity(), visibleFiles, this);
                recyclerView.setAdapter(adapter);
                GridLayoutManager videosGridLayoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(videosGridLayoutManager);
                recyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (allFiles == null || allFiles.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            } else {
                if (adapter == null) {
                    visibleFiles = filterByFolder(allFiles, UploadFilesActivity.selectedFolder);
                    adapter = new UploadFilesAdapter(getActivity(), visibleFiles, this);
                    recyclerView.setAdapter(adapter);
                    GridLayoutManager videosGridLayoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(videosGridLayoutManager);
                    recyclerView.setVisibility(View.VISIBLE);
                    noRecordsLayout.setVisibility(View.GONE);
                } else {
                    if (adapter == null || !folderChanged) {
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        noRecordsLayout.setVisibility(View.GONE);
                    } else {
                        folderChanged = false;
                        visibleFiles = filterByFolder(allFiles, UploadFilesActivity.selectedFolder);
                        if (visibleFiles.size() != 0) {
                            adapter.setFiles(visibleFiles);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            noRecordsLayout.setVisibility(View.GONE);
                        } else {
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.GONE);
                            noRecordsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        }
    }

    public void reload() {
        folderChanged = true;
        updateList();
    }

    public void deselectFile(UploadFilesModel model) {
        adapter.deselectFile(model);
    }

    public interface VideoSelectionListener {
        void onFileSelected(UploadFilesModel model);
    }

    public void setListener(VideoSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(UploadFilesModel userModel) {
        listener.onFileSelected(userModel);
    }
}
