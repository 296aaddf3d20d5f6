package com.tordaro.SmartFileManager.cloud;

import com.tordaro.SmartFileManager.util.FileUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Date;
import java.util.List;

/**
 * 클라우드 서비스의 파일 정보를 나타내는 클래스
 */
public class CloudFile {
	@NotNull private static final String
			LOG_TAG1 = "CloudFile", // 로그 태그
			LOG_TAG2 = "FM";

	/**
	 * The no-arg constructor leaves all strings and dates null, flags false and size 0.
	 */
	@Nullable
	private String
			id,
			name,
			path,
			mimeType,
			downloadUrl,
			thumbnailUrl,
			webViewLink,
			parentId,
			description,
			md5Checksum;
	private boolean isFolder,
					isShared,
					isStarred,
					isTrashed;
	private long     size;
	private Date
			createdDate,
			modifiedDate;
	/**
	 * setOwners keeps the caller's list itself, so later changes to it show here.
	 */
	@Nullable private List<String> owners;
	
	public CloudFile() {}
	
	/**
	 * 폴더 또는 파일의 정보를 적용해 CloudFile 객체를 생성
	 * @param id CloudFile의 id
	 * @param name CloudFile의 name
	 * @param path CloudFile의 path
	 * @param isFolder CloudFile이 폴더인지 파일인지
	 */
	public CloudFile(@Nullable String id, @Nullable String name, @Nullable String path, boolean isFolder) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.isFolder = isFolder;
	}

	@NotNull
	public static String formatFileSize(long sizeInBytes) {
		return FileUtils.formatFileSize(sizeInBytes);
	}

	@Nullable
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(@Nullable Date date) {
		this.createdDate = date;
	}
	
	@Nullable
	public String getDescription() {
		return description;
	}
	
	public void setDescription(@Nullable String description) {
		this.description = description;
	}
	
	/**
	 * 클라우드 상의 다운로드 경로를 반환
	 * @return 다운로드 경로
	 */
	@Nullable
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	/**
	 * 클라우드 상의 다운로드 경로 설정
	 * @param downloadUrl 다운로드 경로
	 */
	public void setDownloadUrl(@Nullable String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * 확장자를 반환
	 * @return 확장자
	 */
	@NotNull
	public String getFileExtension() {
		if (name == null || isFolder)
			return ""; // 폴더이거나 이름이 없으면 빈 문자열
		
		int lastDotIndex = name.lastIndexOf('.');
		// A dot at index 0 means no extension, so ".nomedia" gives "". "a.TAR.GZ" gives "gz" and
		// "file." gives "". The result is lowercase, so the type checks ignore case.
		return lastDotIndex > 0 ? name.substring(lastDotIndex + 1).toLowerCase() : "";
	}
	
	/**
	 * 파일 크기를 사람이 읽기 쉬운 형태로 포맷팅하여 반환
	 * @return 포맷된 파일 크기 문자열
	 */
	@NotNull
	public String getFormattedSize() {
		// Folders show an empty size, not "0".
		return isFolder ? "" : formatFileSize(size);
	}
	
	@Nullable
	public String getId() {
		return id;
	}
	
	public void setId(@Nullable String id) {
		this.id = id;
	}
	
	/**
	 * MD5 checksum 반환
	 * @return MD5값
	 */
	@Nullable
	public String getMd5Checksum() {
		return md5Checksum;
	}
	
	/**
	 * MD5 checksum 설정
	 * @param md5Checksum MD5값
	 */
	public void setMd5Checksum(@Nullable String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}
	
	@Nullable
	public String getMimeType() {
		return mimeType;
	}
	
	public void setMimeType(@Nullable String mimeType) {
		this.mimeType = mimeType;
	}
	
	@Nullable
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(@Nullable Date date) {
		this.modifiedDate = date;
	}
	
	@Nullable
	public String getName() {
		return name;
	}
	
	public void setName(@Nullable String name) {
		this.name = name;
	}
	
	/**
	 * 소유자 정보 목록 반환
	 * @return 소유자 정보 목록
	 */
	@Nullable
	public List<String> getOwners() {
		return owners;
	}
	
	/**
	 * 소유자 정보 목록 설정
	 * @param owners 소유자 정보 목록
	 */
	public void setOwners(@Nullable List<String> owners) {
		this.owners = owners;
	}
	
	@Nullable
	public String getParentId() {
		return parentId;
	}
	
	public void setParentId(@Nullable String parentId) {
		this.parentId = parentId;
	}
	
	@Nullable
	public String getPath() {
		return path;
	}
	
	public void setPath(@Nullable String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * 썸네일 주소 반환
	 * @return 썸네일 주소
	 */
	@Nullable
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	/**
	 * 썸네일 주소 설정
	 * @param thumbnailUrl 썸네일 주소
	 */
	public void setThumbnailUrl(@Nullable String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * 클라우드 상의 호스팅 경로 반환
	 * @return 클라우드 상의 호스팅 경로
	 */
	@Nullable
	public String getWebViewLink() {
		return webViewLink;
	}
	
	/**
	 * 클라우드 상의 호스팅 경로 설정
	 * @param webViewLink 클라우드 상의 호스팅 경로
	 */
	public void setWebViewLink(@Nullable String webViewLink) {
		this.webViewLink = webViewLink;
	}

	public boolean isAudioFile() {
		String ext = getFileExtension();
		// matches() needs the whole extension to match, so "mp3" passes, "mp3x" fails, and an
		// empty extension matches no type.
		return ext.matches("mp3|wav|flac|aac|ogg|wma");
	}
	
	/**
	 * 문서 파일 여부 확인
	 * @return 문서 파일 여부
	 */
	public boolean isDocumentFile() {
		String ext = getFileExtension();
		return ext.matches("pdf|doc|docx|xls|xlsx|ppt|pptx|txt");
	}
	
	public boolean isFolder() {
		return isFolder;
	}
	
	public void setFolder(boolean folder) {
		isFolder = folder;
	}
	
	/**
	 * 이미지 파일 여부 확인
	 * @return 이미지 파일 여부
	 */
	public boolean isImageFile() {
		String ext = getFileExtension();
		return ext.matches("jpg|jpeg|png|gif|bmp|webp");
	}
	
	public boolean isShared() {
		return isShared;
	}
	
	public void setShared(boolean shared) {
		isShared = shared;
	}
	
	public boolean isStarred() {
		return isStarred;
	}
	
	public void setStarred(boolean starred) {
		isStarred = starred;
	}
	
	public boolean isTrashed() {
		return isTrashed;
	}
	
	public void setTrashed(boolean trashed) {
		isTrashed = trashed;
	}
	
	/**
	 * 비디오 파일 여부 확인
	 * @return 비디오 파일 여부
	 */
	public boolean isVideoFile() {
		String ext = getFileExtension();
		return ext.matches("mp4|avi|mov|wmv|flv|webm|mkv");
	}
}
