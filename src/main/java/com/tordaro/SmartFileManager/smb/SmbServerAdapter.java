/*
 * Shows a list of SmbServer entries as cards in a RecyclerView. setServers, addServer,
 * removeServer and clear change the private list and send the matching change notification.
 * RecyclerView then calls onCreateViewHolder to inflate item_smb_server and onBindViewHolder,
 * which passes the server to ServerViewHolder.bind to fill the texts and wire the clicks. Because
 * ServerViewHolder is an inner class, every holder reads the adapter's single listener field when
 * a click happens.
 */
package com.tordaro.SmartFileManager.smb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.tordaro.SmartFileManager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SMB 서버 목록 어댑터
 * 발견된 서버와 저장된 서버 목록을 표시
 */
public class SmbServerAdapter extends RecyclerView.Adapter<SmbServerAdapter.ServerViewHolder> {

	private List<SmbServer> servers = new ArrayList<>();
	private static final String LOG_TAG1 = "SmbServerAdapter";
	private static final String LOG_TAG2 = "FM";

	/**
	 * 서버 목록 설정
	 */
	public void setServers(List<SmbServer> servers) {
		// The adapter keeps its own copy, so later changes to the caller's list do not change the
		// rows. A null argument yields an empty list. The whole list is replaced, so a full
		// data-set refresh is sent.
		this.servers = servers != null ? new ArrayList<>(servers) : new ArrayList<>();
		notifyDataSetChanged();
	}

	/**
	 * 서버 추가
	 */
	public void addServer(SmbServer server) {
		// 중복 체크
		for (int i = 0; i < servers.size(); i++) {
			// Entries are matched by IP address, not by equals. For example, a server with the
			// same IP but a new display name replaces the entry at i, and only that row is
			// redrawn.
			if (servers.get(i).getIpAddress().equals(server.getIpAddress())) {
				servers.set(i, server); // 업데이트
				notifyItemChanged(i);
				return;
			}
		}
		servers.add(server);
		notifyItemInserted(servers.size() - 1);
	}

	/**
	 * 서버 제거
	 */
	public void removeServer(SmbServer server) {
		// indexOf uses SmbServer.equals, unlike addServer's IP match. An absent server gives -1,
		// and nothing is removed or notified.
		int position = servers.indexOf(server);
		if (position >= 0) {
			servers.remove(position);
			notifyItemRemoved(position);
		}
	}

	/**
	 * 모든 서버 제거
	 */
	public void clear() {
		// The size is read before clearing so that the range notification covers every removed
		// row. On an empty list, a zero-length range is sent.
		int size = servers.size();
		servers.clear();
		notifyItemRangeRemoved(0, size);
	}

	@NonNull
	@Override
	public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_smb_server, parent, false);
		return new ServerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
		SmbServer server = servers.get(position);
		holder.bind(server);
	}

	@Override
	public int getItemCount() {
		return servers.size();
	}

	/**
	 * 서버 ViewHolder
	 */
	public class ServerViewHolder extends RecyclerView.ViewHolder {
		private final MaterialCardView cardServer;
		private final ImageView ivServerIcon;
		private final View viewOnlineIndicator;
		private final TextView tvServerName;
		private final TextView tvServerAddress;
		private final TextView tvServerType;
		private final TextView tvSavedIndicator;
		private final ImageButton btnMore;

		public ServerViewHolder(@NonNull View itemView) {
			super(itemView);
			cardServer = itemView.findViewById(R.id.cardServer);
			ivServerIcon = itemView.findViewById(R.id.ivServerIcon);
			viewOnlineIndicator = itemView.findViewById(R.id.viewOnlineIndicator);
			tvServerName = itemView.findViewById(R.id.tvServerName);
			tvServerAddress = itemView.findViewById(R.id.tvServerAddress);
			tvServerType = itemView.findViewById(R.id.tvServerType);
			tvSavedIndicator = itemView.findViewById(R.id.tvSavedIndicator);
			btnMore = itemView.findViewById(R.id.btnMore);
		}

		public void bind(SmbServer server) {
			// 서버 이름
			String displayName = server.getDisplayName();
			// Names fall back from display name to hostname to IP address. For example, an empty
			// display name and a null hostname show the IP.
			if (displayName == null || displayName.isEmpty()) {
				displayName = server.getHostname();
			}
			if (displayName == null || displayName.isEmpty()) {
				displayName = server.getIpAddress();
			}
			tvServerName.setText(displayName);

			// 주소
			tvServerAddress.setText(server.getIpAddress());

			// 서버 타입
			tvServerType.setText(getServerTypeString(server.getServerType()));

			// 저장됨 표시
			if (server.getId() > 0) {
				// Only a positive id shows the saved label. An id of zero or below hides it with
				// GONE, so it takes no space.
				tvSavedIndicator.setVisibility(View.VISIBLE);
			} else {
				tvSavedIndicator.setVisibility(View.GONE);
			}

			// 아이콘 설정
			int iconRes = getServerIcon(server.getServerType());
			ivServerIcon.setImageResource(iconRes);

			// 온라인 표시
			viewOnlineIndicator.setVisibility(View.VISIBLE);

			// 클릭 리스너
			cardServer.setOnClickListener(v -> onCardClick(server, v));
			// Both lambdas capture this bind's server. Rebinding a recycled view replaces the
			// listeners, so a click reports the row's current server.
			btnMore.setOnClickListener(v -> onMoreClick(server, v));
		}

		private int getServerIcon(SmbServer.ServerType type) {
			// 서버 타입별 아이콘 (현재는 통일된 아이콘 사용)
			return R.drawable.ic_server_smb;
		}

		private String getServerTypeString(SmbServer.ServerType type) {
			// Any type not named in the cases falls to the text_unknown string.
			switch (type) {
				case WINDOWS:
					return itemView.getContext().getString(R.string.text_smb_type_windows);
				case MAC_OS:
					return itemView.getContext().getString(R.string.text_smb_type_mac);
				case NAS_SYNOLOGY:
					return itemView.getContext().getString(R.string.text_smb_type_synology);
				case NAS_QNAP:
					return itemView.getContext().getString(R.string.text_smb_type_qnap);
				case NAS_GENERIC:
					return itemView.getContext().getString(R.string.text_smb_type_nas);
				case LINUX_SAMBA:
					return itemView.getContext().getString(R.string.text_smb_type_linux);
				default:
					return itemView.getContext().getString(R.string.text_unknown);
			}
		}

		private void onCardClick(SmbServer server, View v) {
			// With no listener set, card and more-button clicks are ignored.
			if (listener != null) {
				listener.onServerClick(server);
			}
		}

		private void onMoreClick(SmbServer server, View v) {
			if (listener != null) {
				listener.onServerMoreClick(server, v);
			}
		}
	}

	/**
	 * 클릭 리스너
	 */
	public interface OnServerClickListener {
		void onServerClick(SmbServer server);
		void onServerMoreClick(SmbServer server, View anchorView);
	}

	/**
	 * The field is read at click time, so a listener set after binding still receives clicks from
	 * rows already on screen.
	 */
	private OnServerClickListener listener;

	public void setOnServerClickListener(OnServerClickListener listener) {
		this.listener = listener;
	}

}
