/*
 * Horizontal bar of split-view actions (copy, move, swap, compare, select all, deselect all) that
 * turns button taps into ActionBarCallback calls. Each button gets an ActionBarClickListener built
 * with this bar and an index from 0 to 5. The public static dispatch methods give outside code a
 * way into the private click handlers. Copy and move take their direction from activePanelId: with
 * the left panel active they target the right panel, otherwise the left. Taps do nothing until
 * setCallback is called, and the host calls setActivePanel and updateState to keep the icons and
 * enabled states current.
 */
package com.tordaro.SmartFileManager.splitview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordaro.SmartFileManager.R;

import unnamed.ActionBarClickListener;

public class SplitViewActionBar extends LinearLayout {

    private static final String LOG_TAG1 = "SplitViewActionBar";
    private static final String LOG_TAG2 = "FM";

    // UI 요소
    private View btnCopy, btnMove, btnSwapPanels, btnCompare, btnSelectAll, btnDeselectAll;
    private TextView tvCopyLabel, tvMoveLabel;
    private ImageView ivCopyIcon, ivMoveIcon;

    // 상태 변수
    private int activePanelId = 0; // 0: Left, 1: Right

    // 콜백
    public interface ActionBarCallback {
        void onCopyToLeft();
        void onCopyToRight();
        void onMoveToLeft();
        void onMoveToRight();
        void onSwapPanels();
        void onCompareFiles();
        void onSelectAll();
        void onDeselectAll();
    }

    private ActionBarCallback callback;

    public SplitViewActionBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SplitViewActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplitViewActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // 클릭 리스너에서 호출되는 정적 진입점
    public static void dispatchSelectAllClick(SplitViewActionBar bar, View view) {
        bar.onSelectAllClick(view);
    }

    public static void dispatchCompareClick(SplitViewActionBar bar, View view) {
        bar.onCompareClick(view);
    }

    public static void dispatchCopyClick(SplitViewActionBar bar, View view) {
        bar.onCopyClick(view);
    }

    public static void dispatchMoveClick(SplitViewActionBar bar, View view) {
        bar.onMoveClick(view);
    }

    public static void dispatchSwapPanelsClick(SplitViewActionBar bar, View view) {
        bar.onSwapPanelsClick(view);
    }

    public static void dispatchDeselectAllClick(SplitViewActionBar bar, View view) {
        bar.onDeselectAllClick(view);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls that follow can find them. Inflation must come before initViews and
        // setupListeners.
        LayoutInflater.from(context).inflate(R.layout.view_split_action_bar, this, true);
        initViews();
        setupListeners();
    }

    private void initViews() {
        btnCopy = findViewById(R.id.btnCopy);
        btnMove = findViewById(R.id.btnMove);
        btnSwapPanels = findViewById(R.id.btnSwapPanels);
        btnCompare = findViewById(R.id.btnCompare);
        btnSelectAll = findViewById(R.id.btnSelectAll);
        btnDeselectAll = findViewById(R.id.btnDeselectAll);

        tvCopyLabel = findViewById(R.id.tvCopyLabel);
        tvMoveLabel = findViewById(R.id.tvMoveLabel);

        ivCopyIcon = findViewById(R.id.ivCopyIcon);
        ivMoveIcon = findViewById(R.id.ivMoveIcon);
    }

    private void setupListeners() {
        // setupListeners assumes every button was found. A layout missing one of these ids would
        // throw here, unlike the labels and icons, which are null-checked.
        btnCopy.setOnClickListener(new ActionBarClickListener(this, 0));
        btnMove.setOnClickListener(new ActionBarClickListener(this, 1));
        btnSwapPanels.setOnClickListener(new ActionBarClickListener(this, 2));
        btnCompare.setOnClickListener(new ActionBarClickListener(this, 3));
        btnSelectAll.setOnClickListener(new ActionBarClickListener(this, 4));
        btnDeselectAll.setOnClickListener(new ActionBarClickListener(this, 5));


    }

    private void onCopyClick(View v) {
        if (callback != null) {
            // The target is always the other panel: with the left panel active (0) the copy goes
            // to the right, and with any other id it goes to the left.
            if (activePanelId == 0) {
                callback.onCopyToRight();
            } else {
                callback.onCopyToLeft();
            }
        }
    }

    private void onMoveClick(View v) {
        if (callback != null) {
            if (activePanelId == 0) {
                callback.onMoveToRight();
            } else {
                callback.onMoveToLeft();
            }
        }
    }

    private void onSwapPanelsClick(View v) {
        if (callback != null) {
            callback.onSwapPanels();
        }
    }

    private void onCompareClick(View v) {
        if (callback != null) {
            callback.onCompareFiles();
        }
    }

    private void onSelectAllClick(View v) {
        if (callback != null) {
            callback.onSelectAll();
        }
    }

    private void onDeselectAllClick(View v) {
        if (callback != null) {
            callback.onDeselectAll();
        }
    }

    public void setActivePanel(int panelId) {
        // The stored id takes effect for the next copy or move tap. The refresh below only changes
        // the icons.
        this.activePanelId = panelId;
        updateButtonLabels();
    }

    public void setCallback(ActionBarCallback callback) {
        this.callback = callback;
    }

    private void updateButtonLabels( ) {
        // Both label texts are the same for either side; only the arrow icons flip. For example,
        // activePanelId 1 gives the to-left copy and move icons.
        boolean showRightLabels = (activePanelId == 0);

        if (tvCopyLabel != null) tvCopyLabel.setText(R.string.text_copy_action);
        if (ivCopyIcon != null) {
            ivCopyIcon.setImageResource(showRightLabels ? R.drawable.ic_copy_to_right : R.drawable.ic_copy_to_left);
        }

        if (tvMoveLabel != null) tvMoveLabel.setText(R.string.text_move);
        if (ivMoveIcon != null) {
            ivMoveIcon.setImageResource(showRightLabels ? R.drawable.ic_move_to_right : R.drawable.ic_move_to_left);
        }
    }

    public void updateState(boolean hasSelection, boolean twoPanelsReady) {
        boolean enabled = (activePanelId == 0) ? hasSelection : twoPanelsReady;

        // Copy / Move
        btnCopy.setEnabled(enabled);
        // Disabled buttons are dimmed to half opacity and go back to full opacity when enabled.
        btnCopy.setAlpha(enabled ? 1.0f : 0.5f);

        btnMove.setEnabled(enabled);
        btnMove.setAlpha(enabled ? 1.0f : 0.5f);

        // Deselect All
        boolean anySelection = (hasSelection || twoPanelsReady); // 두 패널 합산
        // Deselect All stays enabled when either flag is true.
        btnDeselectAll.setEnabled(anySelection);
        btnDeselectAll.setAlpha(anySelection ? 1.0f : 0.5f);

    }

}
