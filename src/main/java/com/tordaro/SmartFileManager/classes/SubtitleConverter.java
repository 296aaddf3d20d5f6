package com.tordaro.SmartFileManager.classes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.universalchardet.UniversalDetector;

import unnamed.LogBuilder;

/**
 * 다양한 자막 포맷을 WebVTT 포맷으로 변환하는 유틸리티 클래스입니다.
 * <p>
 * SRT, SMI, SUB, ASS/SSA 등의 포맷을 지원하며, 문자 인코딩 자동 감지 기능을 포함합니다.
 */
public class SubtitleConverter {
	@NotNull
	private static final String LOG_TAG1 = "SubtitleConverter", LOG_TAG2 = "FM";
	
	/**
	 * 자막 파일을 찾을 때 검색할 하위 디렉토리 이름들입니다.
	 * <p>
	 * 검색 디렉토리 내에서 다음 하위 디렉토리들을 순서대로 검색합니다:
	 * - Subs
	 * - Subtitles
	 * - Sub
	 * - Subtitle
	 * - 위 이름들의 소문자 형태
	 */
	@NotNull
	private static final String[] SUB_DIRS = {"Subs", "Subtitles", "Sub", "Subtitle" ,"subs", "subtitles", "sub", "subtitle"};
	
	/**
	 * 자막 파일을 찾을 때 검색할 확장자 목록입니다.
	 * <p>
	 * 우선순위는 목록의 순서대로 적용되며, WebVTT(.vtt)가 가장 먼저 검색됩니다.
	 */
	public static final List<String> PRIORITY = Arrays.asList(".vtt", ".srt", ".ass", ".ssa", ".smi", ".sub");

	/**
 	 * 밀리초 단위 시간을 WebVTT 시간 형식으로 변환합니다.
 	 *
 	 * @param ms 밀리초 단위 시간
 	 * @return WebVTT 형식의 시간 문자열 (HH:MM:SS.mmm)
 	 */
	private static String msToVttTime(long ms) {
		// Hours are not wrapped, only minutes and seconds. For example, 3,723,456 ms gives 1 h, 62
		// % 60 = 2 min, 3723 % 60 = 3 s and 456 ms, which prints "01:02:03.456".
		long h = ms / 3_600_000;
		long m = (ms / 60_000) % 60;
		long s = (ms / 1_000) % 60;
		long milli = ms % 1_000;
		return String.format("%02d:%02d:%02d.%03d", h, m, s, milli);
	}

	/**
 	 * ASS/SSA 시간 형식(H:MM:SS.cc)을 WebVTT 시간 형식(HH:MM:SS.mmm)으로 변환합니다.
 	 * <p>
 	 * ASS/SSA 포맷은 밀리초 대신 센티초(1/100초)를 사용합니다.
 	 *
 	 * @param assTime ASS/SSA 형식의 시간 문자열
 	 * @return WebVTT 형식의 시간 문자열, 파싱 실패 시 "00:00:00.000"
 	 */
	private static String assTimeToVtt(@NotNull String assTime) {
		try {
			// Splitting on ':' or '.' yields hours, minutes, seconds and centiseconds, so
			// "1:23:45.67" becomes "01:23:45.670". Fewer than four parts or a non-numeric part
			// gives a zero timestamp instead of an exception.
			String[] parts = assTime.split(":|\\.");
			if (parts.length < 4) return "00:00:00.000";
			return String.format("%02d:%02d:%02d.%03d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]) * 10);
		} catch (NumberFormatException e) {
			return "00:00:00.000";
		}
	}

	/**
	 * 프레임 번호를 WebVTT 시간 형식으로 변환합니다.
	 * @param frame 프레임 번호
	 * @param fps 초당 프레임 수
	 * @return WebVTT 형식의 시간 문자열 (HH:MM:SS.mmm)
	 */
	@NotNull
	private static String frameToVttTime(int frame, double fps) {
		// The time is truncated to whole milliseconds. For example, frame 2500 at 25 fps gives
		// 100,000 ms, which prints "00:01:40.000".
		@NotNull int t = (int)( (frame / fps) * 1000 );
		@NotNull int h = t / 3600000, m = (t / 60000) % 60, s = (t / 1000) % 60, ms = t % 1000;
		return String.format("%02d:%02d:%02d.%03d", h, m, s, ms);
	}
	
	/**
	 * 자막 파일의 문자 인코딩을 자동으로 감지합니다.
	 * <p>
	 * 주요 특징:
	 * - 주어진 파일을 4KB 버퍼로 읽어 인코딩을 감지
	 * - 모든 데이터를 읽을 필요 없이 처리 완료 시점 감지로 효율화
	 * - 감지 실패 시 기본값 "EUC-KR"로 설정
	 *
	 * @param file 자막 파일
	 * @return 감지된 문자 인코딩 (감지 실패 시 "EUC-KR")
	 * @throws IOException 파일 읽기 오류 발생 시
	 */
	@NotNull
	public static String detectCharset(File file) throws IOException {
		@NotNull byte[] buf = new byte[4096];
		@NotNull UniversalDetector detector = new UniversalDetector(null);

		try (FileInputStream fis = new FileInputStream(file)) {
			int nread;
			// Reading stops at end of file or as soon as the detector reports it is done, so large
			// files are usually not read in full.
			while ((nread = fis.read(buf)) > 0 && !detector.isDone())
				detector.handleData(buf, 0, nread);
			// dataEnd() must come before getDetectedCharset() so the detector settles on its final
			// guess.
			detector.dataEnd();
		}
		
		@Nullable String enc = detector.getDetectedCharset();
		detector.reset();
		// The detector returns null when it cannot decide, and EUC-KR is used then.
		return enc != null ? enc : "EUC-KR";
	}
	
	/**
	 * 주어진 디렉토리에서 자막 파일을 찾습니다.
	 * <p>
	 * 검색 규칙:
	 * 1. 주어진 디렉토리에서 다음 우선순위로 자막 파일을 검색합니다:
	 *    - 직접 매칭 (확장자 조합)
	 *    - 부분 매칭 (기본이름.* 패턴)
	 * 2. 디렉토리의 하위 폴더(SUB_DIRS)에서도 동일한 방식으로 검색합니다.
	 * 3. 각 검색 방식에서 PRIORITY 순서대로 확장자를 적용합니다.
	 *
	 * @param videoFile 자막을 검색할 디렉토리
	 * @param baseName 자막 파일 검색을 위한 기본 이름
	 * @return 찾은 자막 파일, 없으면 null
	 *
	 * @see #PRIORITY 자막 포맷 우선순위
	 * @see #SUB_DIRS 검색할 하위 디렉토리 목록
	 */
	@Nullable
	public static File findSubtitleFile(File videoFile, String baseName) {
		// Null arguments return "not found" rather than throwing.
		if (videoFile == null || baseName == null)
			return null;

		@NotNull List<File> folders = new ArrayList<>();
		folders.add(videoFile);
		@NotNull File subFolder;
		
		for (String sub : SUB_DIRS) {
			subFolder = new File(videoFile, sub);
			if (subFolder.isDirectory())
				folders.add(subFolder);
		}
		
		File[] files;
		@NotNull File file;
		String ext;

		// An earlier folder always wins, even when a later subfolder has a higher-priority
		// extension. Within one folder, an exact name match is tried before the prefix scan.
		for (@NotNull File folder : folders) {
			for (@NotNull String extension : PRIORITY) {
				file = new File(folder, LogBuilder.withExtension(baseName, extension));
				if (file.exists())
					return file;
			}
			
			// listFiles() returns null for a non-directory or on an I/O error, and the prefix scan
			// is then skipped.
			files = folder.listFiles();
			if (files != null) {
				// The extension is the outer loop so a ".vtt" match beats any ".srt" regardless of
				// listing order. For baseName "movie", "movie.ko.srt" matches, but "movie.SRT"
				// does not because endsWith is case-sensitive.
				for (@NotNull String extension : PRIORITY) {
					ext = extension;
					for (@NotNull File f : files) {
						String name = f.getName();
						if (name.startsWith(baseName + ".") && name.endsWith(ext) && f.isFile())
							return f;
					}
				}
			}
		}
		return null;
	}
	
	/**
 	 * 자막 파일을 WebVTT 포맷으로 변환합니다.
 	 * <p>
 	 * 지원하는 포맷: .vtt, .srt, .ass, .ssa, .smi, .sub
 	 *
 	 * @param subFile 자막 파일
 	 * @param ext 자막 파일 확장자 (대소문자 구분 없음)
 	 * @param fps SUB 포맷 변환 시 사용하는 초당 프레임 수 (다른 포맷에서는 미사용)
 	 * @return 변환된 WebVTT 파일 (임시 파일), .vtt는 원본 파일
 	 * @throws IOException 파일 읽기/쓰기 오류 발생 시
 	 */
	@Nullable
	public static File convertToVtt(File subFile, @NotNull String ext, double fps) throws IOException {
		// The extension is lowercased, so ".SRT" dispatches like ".srt". A ".vtt" file is returned
		// as is, not as a temporary copy.
		switch (ext.toLowerCase()) {
			case ".vtt": return subFile;
			case ".srt": return convertSrtToVtt(subFile);
			case ".smi": return convertSmiToVtt(subFile);
			case ".sub": return convertSubToVtt(subFile, fps);
			case ".ass":
			case ".ssa": return convertAssToVtt(subFile);
		}
		throw new IOException("지원하지 않는 자막 포맷: " + ext);
	}

	/**
	 * SRT 파일을 VTT 파일로 변환합니다.
	 *
	 * @param subFile SRT 파일
	 * @return 변환된 VTT 파일 (임시 파일)
	 * @throws IOException 파일 읽기 에러일 때 발생합니다.
	 */
	@NotNull
	public static File convertSrtToVtt(File subFile) throws IOException {
		@NotNull String charset = detectCharset(subFile);
		// Output is always UTF-8, whatever the source charset. deleteOnExit removes the file only
		// when the JVM exits normally.
		@NotNull File vttFile = File.createTempFile("converted", ".vtt");
		vttFile.deleteOnExit();

		try ( BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(subFile), charset));
			  @NotNull BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vttFile), StandardCharsets.UTF_8)) ) {
			bw.write("WEBVTT\n\n");
			String line;
			while ((line = br.readLine()) != null) {
				// A caption line consisting only of digits is dropped along with the cue numbers.
				if (line.matches("^\\d+$")) continue; // SRT 자막 번호 제거
				// Only timing lines get the comma replaced, so commas in caption text are kept.
				// "00:00:01,500 --> 00:00:03,000" becomes "00:00:01.500 --> 00:00:03.000".
				if (line.matches("\\d{2}:\\d{2}:\\d{2},\\d{3}.*-->.*\\d{2}:\\d{2}:\\d{2},\\d{3}"))
					line = line.replace(',', '.'); // .srt 파일에서는 초 단위 뒤를 .이 아닌 ,로 표기함 그거 .으로 바꿔주기
				line = line.replaceAll("<[^>]+>", ""); // HTML 태그 제거
				// Blank lines are still written because they separate cues.
				bw.write(line.trim() + "\n");
			}
		}
		return vttFile;
	}

	/**
	 * SMI 파일을 VTT 파일로 변환합니다.
	 *
	 * @param subFile SMI 파일
	 * @return 변환된 VTT 파일 (임시 파일)
	 * @throws IOException 파일 읽기 에러일 때 발생합니다.
	 */
	@NotNull
	public static File convertSmiToVtt(File subFile) throws IOException {
		@NotNull String charset = detectCharset(subFile);
		@NotNull File vttFile = File.createTempFile("converted", ".vtt");
		vttFile.deleteOnExit();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(subFile), charset));
			 @NotNull BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vttFile), StandardCharsets.UTF_8))) {
			bw.write("WEBVTT\n\n");
			
			String line;
			// Case-insensitive, but only matches "Start=" followed directly by digits and '>'.
			Pattern syncPattern = Pattern.compile("(?i)<SYNC Start=(\\d+)>");
			// -1 marks that no SYNC line has been seen yet.
			long startMs = -1, endMs;
			@NotNull StringBuilder text = new StringBuilder();

			while ((line = br.readLine()) != null) {
				Matcher matcher = syncPattern.matcher(line);
				if (matcher.find()) {
					try {
						endMs = Long.parseLong(matcher.group(1));
					} catch (NumberFormatException e) {
						continue;
					}
					// Each cue runs from the previous SYNC to this one, so text after the last
					// SYNC is never written.
					if (startMs >= 0 && text.length() > 0) {
						bw.write(msToVttTime(startMs) + " --> " + msToVttTime(endMs) + "\n" + text.toString().trim() + "\n\n");
						text.setLength(0);
					}
					startMs = endMs;
					// Text on the SYNC line itself belongs to the cue that starts there.
					String rest = line.substring(matcher.end()).replaceAll("<.*?>", "");
					if (!rest.trim().isEmpty()) text.append(rest).append(" ");
				} else if (!line.trim().isEmpty()) {
					// Continuation lines are joined with spaces into one caption line.
					text.append(line.replaceAll("<.*?>", "")).append(" ");
				}
			}
		}
		return vttFile;
	}

	/**
	 * SUB 파일을 VTT 파일로 변환합니다.
	 *
	 * @param subFile SUB 파일
	 * @param fps 초당 프레임 수
	 * @return 변환된 VTT 파일 (임시 파일)
	 * @throws IOException 파일 읽기 에러일 때 발생합니다.
	 */
	@NotNull
	public static File convertSubToVtt(File subFile, double fps) throws IOException {
		@NotNull String charset = detectCharset(subFile);
		@NotNull File vttFile = File.createTempFile("converted", ".vtt");
		vttFile.deleteOnExit();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(subFile), charset));
			 @NotNull BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vttFile), StandardCharsets.UTF_8))) {
			bw.write("WEBVTT\n\n");
			
			String line;
			// Lines look like {start}{end}text. With 25 fps, {25}{75} becomes 00:00:01.000 -->
			// 00:00:03.000.
			Pattern p = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
			while ((line = br.readLine()) != null) {
				Matcher m = p.matcher(line);
				if (m.find()) {
					int startFrame, endFrame;
					try {
						startFrame = Integer.parseInt(m.group(1));
						endFrame = Integer.parseInt(m.group(2));
					} catch (NumberFormatException e) {
						// Frame numbers too large for int skip the line.
						continue;
					}

					@NotNull String text = m.group(3).trim();
					// '|' separates lines in this format and becomes a real line break.
					bw.write(frameToVttTime(startFrame, fps) + " --> " + frameToVttTime(endFrame, fps) + "\n" + text.replaceAll("\\|", "\n") + "\n\n");
				}
			}
		}
		return vttFile;
	}

	/**
	 * ASS/SSA 파일을 VTT 파일로 변환합니다.
	 *
	 * @param subFile ASS/SSA 파일
	 * @return 변환된 VTT 파일 (임시 파일)
	 * @throws IOException 파일 읽기 에러일 때 발생합니다.
	 */
	@NotNull
	public static File convertAssToVtt(File subFile) throws IOException {
		@NotNull String charset = detectCharset(subFile);
		@NotNull File vttFile = File.createTempFile("converted", ".vtt");
		vttFile.deleteOnExit();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(subFile), charset));
			 @NotNull BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vttFile), StandardCharsets.UTF_8))) {
			bw.write("WEBVTT\n\n");
			
			String line;
			Pattern p = Pattern.compile("^Dialogue:.*,\\s*(\\d+:\\d{2}:\\d{2}\\.\\d{2}),\\s*(\\d+:\\d{2}:\\d{2}\\.\\d{2}),[^,]*,[^,]*,[^,]*,[^,]*,[^,]*,[^,]*,(.*)$");
			while ((line = br.readLine()) != null) {
				Matcher m = p.matcher(line);
				if (m.find()) {
					// Override blocks in braces are removed before \N becomes a line break and \h
					// a space.
					bw.write(assTimeToVtt(m.group(1)) + " --> " + assTimeToVtt(m.group(2)) + "\n" + m.group(3).replaceAll("\\{.*?\\}", "").replaceAll("\\\\N", "\n").replaceAll("\\\\h", " ").trim() + "\n\n");
				}
			}
		}
		return vttFile;
	}

	/**
	 * 자막 파일의 확장자를 추출합니다.
	 * <p>
	 * 파일명을 소문자로 변환한 후 WebVTT(.vtt)를 포함한 PRIORITY에 정의된 모든 확장자를 순차적으로 확인합니다.
	 * 각 확장자는 우선순위 순서대로 매칭을 시도하며, 첫 번째로 매칭되는 확장자를 반환합니다.
	 *
	 * @param subFile 확장자를 확인할 자막 파일
	 * @return 자막 파일의 확장자 (소문자, 점 포함. 예: ".vtt"). 지원되지 않는 확장자인 경우 null 반환
	 *
	 * @see #PRIORITY 지원되는 자막 포맷 우선순위 목록
	 */
	public static String getSubtitleExtension(@NotNull File subFile) {
		// Lowercasing makes the match case-insensitive, so "Movie.SRT" gives ".srt".
		String fileName = subFile.getName().toLowerCase();
		for (String ext : PRIORITY) {
			if (fileName.endsWith(ext))
				return ext;
		}
		return null;
	}
}
