/*
 * Shows the items held by TrashManager in a list, lets the user restore or permanently delete each
 * one or empty the whole trash, and filters the list by a name typed or spoken into a search box.
 * The list is loaded on the main thread by loadTrashItems, which refreshes allTrashItems and
 * reapplies currentQuery. Restore, delete, empty and expiry cleanup run on a single-thread
 * executor and post their results back through mainHandler. Each posted result checks isAdded
 * before touching views, and onDestroyView shuts the executor down and nulls it so later
 * confirmations submit nothing. A banner ad is shown only when the consent manager allows ad
 * requests, and it follows the fragment's resume, pause and view-destroy calls.
 */
package com.tordaro.SmartFileManager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 휴지통 Fragment
 * 삭제된 파일/폴더 목록 표시, 복원/영구삭제/휴지통 비우기 기능 + 검색 기능
 */
public class TrashFragment extends Fragment {

	/**
	 * Both tags are passed together to each Logger.d call in this class.
	 */
	private static final String LOG_TAG1 = "TrashFragment";
	private static final String LOG_TAG2 = "FM";

	private RecyclerView recyclerView;
	private TrashAdapter adapter;
	private View emptyView;
	private TextView emptyTitle;
	private TextView emptyDescription;

	private TrashManager trashManager;
	private ExecutorService executor;
	/**
	 * Bound to the main looper so that work finished on the executor thread can be handed back to
	 * update views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// 검색 관련 필드
	private EditText searchEditText;
	private ImageButton voiceButton;
	private ImageButton clearButton;
	private ImageButton searchButton;
	private View summaryCard;
	private TextView summaryTextView;
	
	// 검색 기능 관련 필드
	private List<TrashManager.TrashItem> allTrashItems = new ArrayList<>();
	/**
	 * Trimmed, lower-cased search term, where empty means no filter. loadTrashItems reapplies it,
	 * so a refresh or a finished restore or delete keeps the current search.
	 */
	private String currentQuery = "";

	// 음성 인식 관련
	private ActivityResultLauncher<Intent> voiceInputLauncher;

	// AdMob 관련
	private FrameLayout adContainerView;
	private AdmobBannerManager bannerAdManager;
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
		trashManager = TrashManager.getInstance(requireContext());

		// AdMob Consent Manager 초기화
		googleMobileAdsConsentManager =
				GoogleMobileAdsConsentManager.getInstance(requireActivity());
				
		// 음성 인식 결과 처리를 위한 ActivityResultLauncher 초기화
		voiceInputLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// The launcher is registered in onCreate because AndroidX requires
					// registration before the fragment is started. Only a successful result
					// carrying data is used, so a cancelled recognizer leaves the search
					// unchanged. The first entry is taken as the best match, and setting it in the
					// box also fires the TextWatcher, which shows the clear button.
					if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
						ArrayList<String> results = result.getData().getStringArrayListExtra(
								RecognizerIntent.EXTRA_RESULTS);
						if (results != null && !results.isEmpty()) {
							searchEditText.setText(results.get(0));
							performSearch(results.get(0));
						}
					}
				});
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.menu_trash, menu);
		
		// action_search 숨김 (검색창으로 대체)
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		if (searchMenuItem != null) {
			searchMenuItem.setVisible(false);
		}
		
		// 공통 메뉴 항목 추가
		Context context = getContext();
		// Common items need a context, so they are skipped if the fragment is no longer attached.
		if (context != null) {
			OverflowMenuHelper.addCommonMenuItems(menu, context);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trash, container, false);

		recyclerView = view.findViewById(R.id.recyclerView);
		emptyView = view.findViewById(R.id.emptyView);
		emptyTitle = view.findViewById(R.id.emptyTitle);
		emptyDescription = view.findViewById(R.id.emptyDescription);
		
		// 검색 관련 View 초기화
		searchEditText = view.findViewById(R.id.searchEditText);
		voiceButton = view.findViewById(R.id.buttonVoice);
		searchButton = view.findViewById(R.id.searchButton);
		clearButton = view.findViewById(R.id.buttonClear);
		summaryCard = view.findViewById(R.id.summaryCard);
		summaryTextView = view.findViewById(R.id.summaryTextView);

		// RecyclerView 설정
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new TrashAdapter();
		recyclerView.setAdapter(adapter);

		// Executor 초기화 및 만료 항목 정리 후 데이터 로드
		executor = Executors.newSingleThreadExecutor();
		if (executor != null) {
			// Expired items are removed off the main thread first. The list is then reloaded on
			// the main thread through loadItemsIfAdded, because the view may be gone by the time
			// cleanup finishes.
			executor.submit(() -> {
				trashManager.cleanupExpiredItems();
				mainHandler.post(this::loadItemsIfAdded);
			});
		}

		// 검색 리스너 설정
		setupSearchListeners();
		// This immediate load shows the current contents before the cleanup above finishes, and
		// the posted reload then drops anything the cleanup removed.
		loadTrashItems();

		// SwipeRefreshLayout 설정
		androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe =
				view.findViewById(R.id.swipeRefreshLayout);
		if (swipe != null) {
			swipe.setOnRefreshListener(() -> {
				loadTrashItems();
				// The reload is synchronous, so the spinner would otherwise disappear at once. It
				// is kept for 600 ms and then hidden only if the fragment is still attached and
				// the spinner is still running.
				swipe.postDelayed(() -> {
					if (isAdded() && swipe.isRefreshing()) {
						swipe.setRefreshing(false);
					}
				}, 600L);
			});
		}

		// 배너 광고 컨테이너 가져오기
		adContainerView = view.findViewById(R.id.ad_view_container);
		
		// 동의 및 설정이 완료되었을 때만 광고 로드 시작
		if (googleMobileAdsConsentManager.canRequestAds()) {
			// Posting defers creating the banner until the container view is attached to a window.
			adContainerView.post(() -> showBannerAd());
		} else {
			// 동의가 없으면 배너 광고를 로드하지 않음
			adContainerView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Target of the post from the cleanup task. loadTrashItems touches views, and the fragment may
	 * have been removed while cleanup ran, so it returns early when the fragment is not added.
	 */
	private void loadItemsIfAdded() {
		if (!isAdded()) {
			return;
		}
		loadTrashItems();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_TrashFragment", "FILE_TrashFragment");
	}

	@Override
	public void onDestroyView() {
		if (executor != null) {
			// shutdownNow tries to interrupt a running task and drops queued ones. Nulling the
			// field makes confirmDelete, confirmRestore and confirmEmptyTrash skip their work once
			// the view is gone.
			executor.shutdownNow();
			executor = null;
		}
		if (bannerAdManager != null) {
			// Destroyed along with the view and nulled, so showBannerAd builds a fresh manager for
			// the next view.
			bannerAdManager.destroy();
			bannerAdManager = null;
		}
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int itemId = item.getItemId();

		// Empty-trash is handled here, the shared overflow items go to OverflowMenuHelper, and
		// anything neither handles falls through to super.
		if (itemId == R.id.action_empty_trash) {
			showEmptyTrashDialog();
			return true;
		} else {
			// 공통 메뉴 항목 처리
			if (OverflowMenuHelper.handleCommonMenuItem(this, itemId)) {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
		super.onResume();

		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setActionBarTitleNum(9); // 휴지통 탭 번호
			((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_trash);
		}

		// Banner resume and pause are paired with the fragment's own so the ad follows visibility;
		// both are skipped while no banner exists.
		if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
	}
	
	@Override
	public void onPause() {
		if (bannerAdManager != null) {
			bannerAdManager.pause();
		}
		super.onPause();
	}

	private void showBannerAd() {
		// 실제 배너
		final String realBannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";

		// An existing manager is reused, so repeated calls create only one; showBannerIfAllowed
		// decides whether a banner actually loads.
		if (bannerAdManager == null) {
			// 배너 광고 매니저 생성
			bannerAdManager = new AdmobBannerManager(this, adContainerView, realBannerAdUnitId);
		}
		bannerAdManager.showBannerIfAllowed();
	}

	private void showEmptyTrashDialog() {
		// Uses the adapter's count, which during an active search is the number of matching rows
		// shown rather than the whole trash. The same count is printed in the dialog below.
		if (adapter.getItemCount() == 0) {
			Toast.makeText(getContext(), R.string.text_trash_already_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		Context context = getContext();
		if (context == null) return;

		// Reuses the delete-confirmation layout, inflated without a parent because the AlertDialog
		// hosts it.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
		ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
		TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
		TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
		AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
		AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

		// Setup UI
		ivFileIcon.setImageResource(R.drawable.ic_delete);
		ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.error_modern));
		tvFileName.setText(R.string.text_empty_trash);
		// The count is placed before a localized suffix; for example, 4 rows give "4" followed by
		// text_item_count.
		tvFileInfo.setText(adapter.getItemCount() + getString(R.string.text_item_count));
		btnDelete.setText(R.string.text_empty_trash); // Change button text to match title

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(dialogView)
				.create();

		// getWindow can return null, hence the check before replacing the window background with
		// the layout's drawable.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
		}

		btnCancel.setOnClickListener(v -> dialog.dismiss());
		btnDelete.setOnClickListener(v -> confirmEmptyTrash(dialog, v));

		dialog.show();
	}

	/**
	 * Deletes one item by id on the executor and hands the boolean result to onDeleteResult on the
	 * main thread. If the executor is null because the view was destroyed, the dialog is only
	 * dismissed.
	 */
	private void confirmDelete(AlertDialog dialog, TrashManager.TrashItem item, View view) {
        dialog.dismiss();
        if (executor != null) {
            executor.submit(() -> {
                boolean success = trashManager.deletePermanently(item.id);
                mainHandler.post(() -> onDeleteResult(success));
            });
        }
    }

	/**
	 * Reports success or failure and then reloads, so the deleted row disappears and any active
	 * search is reapplied.
	 */
	private void onDeleteResult(boolean success) {
		if (isAdded()) {
			if (success) {
				Toast.makeText(getContext(), R.string.text_deleted_permanently, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getContext(), R.string.text_delete_failed, Toast.LENGTH_SHORT).show();
			}
			loadTrashItems(); // 목록 새로고침
		}
	}

	/**
	 * allTrashItems is cleared in place; this is harmless for the adapter, because setItems takes
	 * its own copy. The summary card is hidden because any search count is now stale, and the real
	 * number removed comes back later through onTrashEmptied.
	 */
	private void confirmEmptyTrash(AlertDialog dialog, View view) {
		dialog.dismiss();
		// 1. UI를 즉시 깔끔한 백지상태로 변경 (데이터만 빈 리스트로 만들기)
		allTrashItems.clear();
		adapter.setItems(allTrashItems);

		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyTitle.setText(R.string.text_trash_empty);
		emptyDescription.setText(R.string.text_trash_empty_desc);
		summaryCard.setVisibility(View.GONE);

		if (executor != null) {
			executor.submit(() -> {
				int count = trashManager.emptyTrash();
				mainHandler.post(() -> onTrashEmptied(count));
			});
		}
	}

	/**
	 * resetSearch runs before the reload so that currentQuery is empty and loadTrashItems shows
	 * whatever remains, unfiltered. For example, 12 removed items give "12" followed by the
	 * text_trash_emptied suffix.
	 */
	private void onTrashEmptied(int count) {
		if (isAdded()) {
			Toast.makeText(getContext(),
					count + getString(R.string.text_trash_emptied),
					Toast.LENGTH_SHORT).show();
			resetSearch(); // 동작 완료 후 상태 동기화
			loadTrashItems();
		}
	}

	// 복원 확인 후의 동작
	private void restoreItem(TrashManager.TrashItem item) {
		// Called only from the task submitted in confirmRestore, so the restore itself runs on the
		// executor thread and only the result is posted to the main thread.
		boolean success = trashManager.restore(item.id);
        mainHandler.post(() -> onRestoreResult(success));
    }

	private void confirmRestore(AlertDialog dialog, TrashManager.TrashItem item, View view) {
        // The dialog is closed first, and if the executor has been shut down and nulled, nothing
        // is restored.
        dialog.dismiss();

        if (executor != null) {
            executor.submit(() -> restoreItem(item));
        }
    }

    private void onRestoreResult(boolean success) {
		// Reports success or failure and then reloads, so the restored row leaves the list.
		if (isAdded()) {
			if (success) {
				Toast.makeText(getContext(), R.string.text_restored, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getContext(), R.string.text_restore_failed, Toast.LENGTH_SHORT).show();
			}
			loadTrashItems(); // 목록 새로고침
		}
	}

	/**
	 * Reads the trash synchronously on the calling thread, which in this class is always the main
	 * thread. The copy stored in allTrashItems is what later searches and resetSearch work from.
	 */
	private void loadTrashItems() {
		// 1. 원본 리스트를 가져와서 저장 (검색어가 없을 때를 위해)
		List<TrashManager.TrashItem> items = trashManager.getAllTrashItems();
		allTrashItems = new ArrayList<>(items);

		// 검색어가 있으면 필터링 수행
		if (!currentQuery.isEmpty()) {
			List<TrashManager.TrashItem> filteredList = new ArrayList<>();
			for (TrashManager.TrashItem item : allTrashItems) {
				// currentQuery is already lower-cased, so only the name is lowered; for example,
				// the query "rep" keeps "Report.pdf".
				if (item.originalName.toLowerCase().contains(currentQuery)) {
					filteredList.add(item);
				}
			}
			adapter.setItems(filteredList);
			updateSearchUI(filteredList);
		} else {
			// 검색어 없으면 전체 목록 표시 및 UI 초기화
			adapter.setItems(items);
			if (items.isEmpty()) {
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyTitle.setText(R.string.text_trash_empty);
				emptyDescription.setText(R.string.text_trash_empty_desc);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Declared as an inner class so its view holders can call the fragment's getString and dialog
	 * methods.
	 */
	private class TrashAdapter extends RecyclerView.Adapter<TrashAdapter.ViewHolder> {

		private List<TrashManager.TrashItem> items = new ArrayList<>();

		public void setItems(List<TrashManager.TrashItem> newItems) {
			// Copies the list, so later changes to the caller's list, such as
			// allTrashItems.clear(), reach the adapter only through another setItems call. Each
			// call redraws all rows.
			this.items = new ArrayList<>(newItems);
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_trash, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			private final ImageView icon;
			private final TextView fileName;
			private final TextView fileSize;
			private final TextView fileInfo;
			private final TextView remainingDays;
			private final View restoreButton;
			private final View deleteButton;

			public ViewHolder(@NonNull View itemView) {
				super(itemView);
				icon = itemView.findViewById(R.id.icon);
				fileName = itemView.findViewById(R.id.fileName);
				fileSize = itemView.findViewById(R.id.fileSize);
				fileInfo = itemView.findViewById(R.id.fileInfo);
				remainingDays = itemView.findViewById(R.id.remainingDays);
				restoreButton = itemView.findViewById(R.id.restoreButton);
				deleteButton = itemView.findViewById(R.id.deleteButton);
			}

			/**
			 * Runs again for every recycled row, so each view and listener is set afresh. The
			 * color filter is cleared in both branches so a tint from an earlier binding does not
			 * carry over.
			 */
			public void bind(TrashManager.TrashItem item) {
				// 파일명
				fileName.setText(item.originalName);

				// 아이콘 설정 및 색상 초기화
				if (item.isDirectory) {
					icon.setImageResource(R.drawable.folder02_48);
					icon.setColorFilter(null);
				} else {
					icon.setImageResource(R.drawable.ic_file_default);
					icon.setColorFilter(null);
				}

				// 파일 크기
				Context ctx = itemView.getContext();
				fileSize.setText(FileFormatters.size(ctx, item.size));

				// 삭제 날짜
				fileInfo.setText(FileFormatters.date(item.deletedTime));

				// 남은 일수
				int days = item.getRemainingDays();
				// For example, 3 remaining days yield "3" followed by the text_days_remaining
				// suffix.
				String remainingText = days + getString(R.string.text_days_remaining);
				remainingDays.setText(remainingText);

				// 복원 버튼 클릭
				restoreButton.setOnClickListener(v -> showRestoreDialog(item));

				// 삭제 버튼 클릭
				deleteButton.setOnClickListener(v -> showDeleteDialog(item));
				
				// 아이템 전체 클릭 - 액션 시트 표시
				itemView.setOnClickListener(v -> showItemOptionsDialog(item));
			}
			
			// 아이템 클릭 시 복원/영구삭제 선택 다이얼로그 표시
			private void showItemOptionsDialog(TrashManager.TrashItem item) {
				// Uses the fragment's context, so nothing is shown once the fragment is detached.
				Context ctx = getContext();
				if (ctx == null) return;
				
				String[] options = {
						getString(R.string.text_restore),
						getString(R.string.text_delete_permanently)
				};
				
				new AlertDialog.Builder(ctx)
						.setTitle(item.originalName)
						.setItems(options, (dialog, which) -> {
							// Index 0 is the first option, restore, and the only other index is
							// permanent delete. Both go through the same confirmation dialogs as
							// the row's buttons.
							if (which == 0) {
								// 복원
								showRestoreDialog(item);
							} else {
								// 영구삭제
								showDeleteDialog(item);
							}
						})
						.show();
			}
		}
	}

	/**
	 * Reuses the delete-confirmation layout and restyles it for restore: the header icon, title
	 * and message are replaced, and the confirm button is relabelled, tinted and wired to
	 * confirmRestore instead of confirmDelete.
	 */
	private void showRestoreDialog(TrashManager.TrashItem item) {
		Context context = getContext();
		if (context == null) return;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);

		ImageView ivHeaderIcon = dialogView.findViewById(R.id.ivHeaderIcon);
		TextView tvHeaderTitle = dialogView.findViewById(R.id.tvHeaderTitle);
		TextView tvWarningMessage = dialogView.findViewById(R.id.tvWarningMessage);
		
		ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
		TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
		TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
		AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
		AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete); // Use as Restore Button

		// Setup UI for Restore
		ivHeaderIcon.setImageResource(R.drawable.ic_restore_24px);
		// Apply background and color
		ivHeaderIcon.setBackgroundResource(R.drawable.bg_icon_circle);
		ivHeaderIcon.setColorFilter(ContextCompat.getColor(context, R.color.accent_modern)); 
		
		tvHeaderTitle.setText(R.string.text_restore);
		// The format string receives the item's original name as its single argument.
		tvWarningMessage.setText(String.format(getString(R.string.text_restore_confirm), item.originalName));
		
		// File Info
		ivFileIcon.setImageResource(item.isDirectory ? R.drawable.folder02_48 : R.drawable.ic_file_default);
		ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));
		tvFileName.setText(item.originalName);
		tvFileInfo.setText(FileFormatters.size(context, item.size));

		// Buttons
		btnDelete.setText(R.string.text_restore);
		btnDelete.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.accent_primary));

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(dialogView)
				.create();

		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
		}

		btnCancel.setOnClickListener(v -> dialog.dismiss());
		btnDelete.setOnClickListener(v -> confirmRestore(dialog, item, v));

		dialog.show();
	}

	/**
	 * Keeps the layout's default header and button text, fills in only the item's icon, name and
	 * size, and wires the confirm button to confirmDelete.
	 */
	private void showDeleteDialog(TrashManager.TrashItem item) {
		Context context = getContext();
		if (context == null) return;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
		ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
		TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
		TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
		AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
		AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

		ivFileIcon.setImageResource(item.isDirectory ? R.drawable.folder02_48 : R.drawable.ic_file_default);
		ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));
		tvFileName.setText(item.originalName);
		tvFileInfo.setText(FileFormatters.size(context, item.size));

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(dialogView)
				.create();

		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
		}

		btnCancel.setOnClickListener(v -> dialog.dismiss());
		btnDelete.setOnClickListener(v -> confirmDelete(dialog, item, v));

		dialog.show();
	}

	// ==================== 검색 기능 ====================

	private void setupSearchListeners() {
		// 음성 버튼 클릭
		voiceButton.setOnClickListener(this::onVoiceButtonClicked);

		// 검색 버튼 클릭
		searchButton.setOnClickListener(this::onSearchClicked);

		// 지우기 버튼 클릭
		clearButton.setOnClickListener(this::onClearClicked);

		// 키보드 검색 버튼
		searchEditText.setOnEditorActionListener(this::onSearchEditorAction);

		// 검색어 입력 감지
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText calls from voice input and
				// resetSearch, so the clear button always follows what the box contains.
				updateClearButtonVisibility();
			}
		});
	}

	private void onVoiceButtonClicked(View view) {
		startVoiceInput();
	}

	private void onSearchClicked(View view) {
		String query = searchEditText.getText().toString().trim();
		// An empty or whitespace-only query is ignored, which leaves the list and keyboard as they
		// are; clearing goes through the clear button instead.
		if (!query.isEmpty()) {
			hideKeyboard();
			performSearch(query);
		}
	}

	private void onClearClicked(View view) {
		resetSearch();
	}

	private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
		// Returns true for the search action even when the query is empty, which consumes the
		// action so the keyboard's default handling does not run. Other actions return false.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String query = searchEditText.getText().toString().trim();
			if (!query.isEmpty()) {
				hideKeyboard();
				performSearch(query);
			}
			return true;
		}
		return false;
	}

	private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Requests free-form recognition in the device's default locale, with a prompt about
        // searching the trash.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_in_trash));

        try {
            // launch throws ActivityNotFoundException when no activity handles speech recognition,
            // and a toast is shown instead.
            voiceInputLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.text_voice_input_not_available, Toast.LENGTH_SHORT).show();
        }
	}

	private void performSearch(String query) {
		// Filters the in-memory allTrashItems rather than TrashManager, so results reflect the
		// last load. For example, " Photo " becomes "photo" and matches "MyPhoto.jpg".
		currentQuery = query.trim().toLowerCase();

		List<TrashManager.TrashItem> filteredList = new ArrayList<>();
		for (TrashManager.TrashItem item : allTrashItems) {
			String name = item.originalName.toLowerCase();
			if (name.contains(currentQuery)) {
					filteredList.add(item);
			}
		}

		adapter.setItems(filteredList);
		updateSearchUI(filteredList);
	}

	private void resetSearch() {
		// Emptying the box fires the TextWatcher, which hides the clear button. The list shown is
		// allTrashItems as last loaded, not a fresh read from TrashManager.
		currentQuery = "";
		searchEditText.setText("");
		summaryCard.setVisibility(View.GONE);

		hideKeyboard();
		
		// 원본 리스트 복원
		adapter.setItems(allTrashItems);
		
		if (allTrashItems.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyTitle.setText(R.string.text_trash_empty);
			emptyDescription.setText(R.string.text_trash_empty_desc);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private void updateClearButtonVisibility() {
		// Returns without change if the views are not bound yet.
		if (clearButton == null) return;
		boolean hasText = searchEditText != null && searchEditText.getText().length() > 0;
		clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
	}

	private void updateSearchUI(List<TrashManager.TrashItem> filteredList) {
		// For example, 3 matches show the list and a summary reading "3" plus the
		// text_search_results_count suffix. No matches hide both the list and the summary and show
		// the no-results title with a blank description.
		if (filteredList.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyTitle.setText(R.string.text_no_results);
			emptyDescription.setText("");
			summaryCard.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			summaryCard.setVisibility(View.VISIBLE);
			String countText = filteredList.size() + getString(R.string.text_search_results_count);
			summaryTextView.setText(countText);
		}
	}

	private void hideKeyboard() {
		// Uses the search box's window token, and does nothing without a context or search box.
		Context context = getContext();
		if (context != null) {
			InputMethodManager imm =
					(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && searchEditText != null) {
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		}
	}
}
