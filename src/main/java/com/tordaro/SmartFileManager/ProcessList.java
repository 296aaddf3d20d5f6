/*
 * Shows the device's running processes in a list, with a header for free memory and CPU load, and
 * lets the user switch to a process, end it, end all others, or put it on an ignore list. A
 * refresh is driven by refreshRunnable on handler: updateProcessList rebuilds processCache from
 * the process list, filling each entry from /proc/<pid>/stat and updating the CPU deltas.
 * refreshHeader2 later turns those deltas into the load figure. ignoreSet is shared by the filter,
 * the kill paths and the menu actions, and is saved as one space-separated string in this
 * activity's own preferences. onResume posts the first refresh and onPause cancels pending ones.
 */
package com.tordaro.SmartFileManager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.b_2;
import com.tordaro.SmartFileManager.Utils.LogUtil;
import com.tordaro.SmartFileManager.Utils.MenuActions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;

public final class ProcessList
  extends ListActivity
    implements View.OnClickListener
{
   /**
    * Dispatches a chosen action for one list entry. Index 0 opens a dialog whose two items are
    * switch-to and end-task. 1 brings the process's launcher activity to the front. 2 ends it. 3
    * ends every other process. 4 adds it to the ignore list. Ignored and system entries count as
    * protected in cases 0, 2 and 4.
    */
   final void onItemAction(final ProcessEntry processEntry, final int inMenuIndex) {
         switch (inMenuIndex) {
         case 0:
            try {
               // The protected flag greys the end-task item and is handed to ItemActionListener,
               // so the dialog and the handler agree on the same rule.
               final boolean isProtected = this.ignoreSet.contains(processEntry.processInfo.processName)
                     || processEntry.isSystem;
               final Drawable drawable = processEntry.icon;
               final String string = processEntry.label;
               // The launcher icon is the fallback. The cast below throws for a null icon or one
               // that is not a BitmapDrawable, and the exception is swallowed, so those entries
               // show this fallback instead of a scaled 72x72 copy of their own icon.
               Drawable grayscale = getResources().getDrawable(
                     R.drawable.ic_launcher);
               try {
                  // icon scaling
                  final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                  // resize
                  grayscale = new BitmapDrawable(getResources(), Bitmap
                        .createScaledBitmap(bitmap, 72, 72, true));
               } catch (final Exception ev) {
               }
               // The listener receives the dialog item index: 0 for switch-to and 1 for end-task,
               // in the order of the array built below.
               final DialogInterface.OnClickListener onClickListener = new ItemActionListener(
                     this, isProtected, processEntry);
               AlertDialog.Builder builder = new AlertDialog.Builder(this)
                     .setTitle(string)
                     .setIcon(grayscale);
               builder = builder.setItems(new CharSequence[] {
                     getString(R.string.view_switch_to),
                     isProtected ? Html.fromHtml("<font color=\"#848484\">" + getString(R.string.view_end_task)
                           + "</font>")
                           : getString(R.string.view_end_task) }, onClickListener);
               builder.create().show();
            } catch (final ArrayIndexOutOfBoundsException up) {
               up.printStackTrace();
            } catch (final NullPointerException up) {
               up.printStackTrace();
            }
            break;
         case 1:
           	{
	               // The process name is compared against launcher package names, so a process
	               // whose name differs from its package (for example one with a ":suffix")
	               // matches nothing and ends in the failure message.
	               final String packageName = processEntry.processInfo.processName;
		             boolean launched = false;
		             // Choosing this app itself does nothing at all, not even the failure message.
		             if (!packageName.equals(this.getPackageName())) {
			             final Intent intent = new Intent(Intent.ACTION_MAIN);
			             intent.addCategory(Intent.CATEGORY_LAUNCHER);
			             final PackageManager pm = this.getPackageManager();
			             // Every launcher activity on the device is queried. The first one in this
			             // package is started and the loop stops there, whether or not the start
			             // succeeded.
			             final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
			             if (activities != null) {
				              final int size = activities.size();
				              for (int i = 0; i < size; ++i) {
				            	   ResolveInfo resolveInfo = activities.get(i);
				            	   if (packageName.equals(resolveInfo.activityInfo.packageName)) {
				            		    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				            		    // NEW_TASK lets the target run in its own task instead of
				            		    // on top of this activity's task.
				            		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					                    try {
					                    	this.startActivity(intent);
					                    	launched = true;
					                    } catch (final Exception up) {
					                    	Log.e(ProcessList.class.getName(), "Cannot start activity: "+ packageName, (Throwable)up);
					                    }
					                    break;
				            	   }
				              }
				              // Reached both when no launcher activity matched and when
				              // startActivity threw, since launched stays false in both cases. A
				              // null query result skips the message entirely.
				              if (!launched) {
				            	  ProcessUtils.showSwitchFailed(this);
				              }
			             }
		             }
            	}
        
            break;
         case 2:
            // Protected entries are skipped silently here, even though the dialog still lists a
            // greyed end-task item for them.
            if (this.ignoreSet.contains(processEntry.processInfo.processName)
                  || processEntry.isSystem) break;
            final ActivityManager activityManager2 = (ActivityManager) this
                  .getSystemService(Context.ACTIVITY_SERVICE);
            final String packageName2 = this.getPackageName();
            // Ending this app's own process goes through ProcessUtils.killSelf. Any other process
            // has its packages ended, then one refresh is queued; removing the runnable first
            // keeps at most one refresh pending.
            if (!packageName2.equals(processEntry.processInfo.processName)) {
               this.killPackages(activityManager2, processEntry.processInfo.pkgList,
                     packageName2);
               this.handler.removeCallbacks(this.refreshRunnable);
               this.handler.post(this.refreshRunnable);
            } else {
               ProcessUtils.killSelf(this.handler, this,
                     activityManager2, packageName2);
            }
            break;
         case 3:
            this.killAllExcept(processEntry.processInfo.processName);
            break;
         case 4:
            // Already-ignored and system processes are left unchanged, so the set never gains a
            // duplicate or a system entry through this path.
            if (this.ignoreSet.contains(processEntry.processInfo.processName)
                  || processEntry.isSystem)
               break;
            this.ignoreSet.add(processEntry.processInfo.processName);
            this.saveIgnoreList(this.ignoreSet);
            // With ignore_action 0, updateProcessList hides ignored processes, so the list is
            // rebuilt to drop this entry. Any other value keeps ignored entries visible, so no
            // refresh is needed.
            if (ProcessUtils.getIntOption(this,
                  "ignore_action", 0) != 0) break;
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler.post(this.refreshRunnable);
            break;
         }
   }
   
   /**
    * Ends each non-null package in pkgList for which ProcessUtils.getKillState returns 0, given
    * this app's package name and the ignore set. A null list does nothing.
    */
   private void killPackages(final ActivityManager am, final String[] pkgList, final String packageName) {
      if (pkgList != null) {
         for (final String pkgName : pkgList) {
            if (pkgName != null && ProcessUtils.getKillState(pkgName, packageName, this.ignoreSet) == 0) {
               am.restartPackage(pkgName);
            }
         }
      }
   }
   
   /**
    * Returns bytes for {MemTotal, MemFree, ActivityManager availMem}, or null if anything throws.
    * A missing MemTotal or MemFree line leaves -1 in that slot. Only slot 2 is shown by
    * refreshHeader2.
    */
   private static long[] readMemState(final Context context) {
      LogUtil.debug("ProcessList", "getMemState()");
      BufferedReader br = null;
      try {
         final File memInfoFile = new File("/proc/meminfo");
         br = new BufferedReader(new InputStreamReader(new FileInputStream(memInfoFile)), 1024);
         String memTotalStr = null;
         String memFreeStr = null;
         String line;
         while ((line = br.readLine()) != null) {
            if (line.startsWith("MemTotal")) {
               memTotalStr = line;
            }
            else if (line.startsWith("MemFree")) {
               memFreeStr = line;
            }
            // Stops reading once both lines are found, so the rest of the file is never scanned.
            if (memTotalStr != null && memFreeStr != null) {
               break;
            }
         }
         final long[] data = new long[3];
         data[0] = extractMemCount(memTotalStr);
         data[1] = extractMemCount(memFreeStr);
         final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
         final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
         am.getMemoryInfo(info);
         data[2] = info.availMem;
         return data;
      }
      catch (Exception up) {
         Log.e("ProcessList", up.getLocalizedMessage(), (Throwable)up);
      }
      finally {
         if (br != null) {
            try {
               br.close();
            }
            catch (IOException up2) {
               Log.e("ProcessList", up2.getLocalizedMessage(), (Throwable)up2);
            }
         }
      }
      return null;
   }
   
   /**
    * Turns a /proc/meminfo line into bytes. For "MemTotal:  2048000 kB", the text after ':' is
    * "2048000 kB". The last space splits it into 2048000 and "kB", and the shift by 10 gives
    * 2097152000. Null input or a number that fails to parse returns -1. An unknown unit returns
    * the bare number with a warning.
    */
   private static long extractMemCount(final String inputLine) {
      LogUtil.debug("ProcessList", "extractMemCount()");
      long outputCount = -1L;
      if (inputLine != null) {
         // indexOf takes a character code; 58 is ':' and 32 below is a space.
         final int colonIndex = inputLine.indexOf(58);
         if (colonIndex != -1) {
            final String valueStr = inputLine.substring(colonIndex + 1).trim();
            final int spaceIndex = valueStr.lastIndexOf(32);
            if (spaceIndex != -1) {
               final String unitStr = valueStr.substring(spaceIndex + 1);
               try {
                  outputCount = Long.parseLong(valueStr.substring(0, spaceIndex).trim());
                  if ("kb".equalsIgnoreCase(unitStr)) {
                     outputCount <<= 10;
                  }
                  else if ("mb".equalsIgnoreCase(unitStr)) {
                     outputCount <<= 20;
                  }
                  else if ("gb".equalsIgnoreCase(unitStr)) {
                     outputCount <<= 30;
                  }
                  else {
                     Log.w("ProcessList",  "Unexpected mem unit format: " + valueStr);
                  }
               }
               catch (Exception up) {
                  Log.e("ProcessList", up.getLocalizedMessage(), (Throwable)up);
               }
            }
            else {
               Log.e("ProcessList", "Unexpected mem value format: " + valueStr);
            }
         }
         else {
            Log.e("ProcessList", "Unexpected mem format: " + inputLine);
         }
      }
      return outputCount;
   }
   
   /**
    * Reads the aggregate "cpu " line of /proc/stat and returns {sum of the first seven fields
    * except idle, idle}. Field index 3 is idle. For "cpu 100 0 50 800 10 0 5", the result is {165,
    * 800}. A missing or different first line, or any exception, returns null.
    */
   private static long[] readCpuLoad2() {
	      LogUtil.debug("ProcessList", "readCpuLoad()");
	      BufferedReader reader = null;
	      long total = 0L;
	      long idle = 0L;
	      try {
	         reader = new BufferedReader(new InputStreamReader(
	               new FileInputStream("/proc/stat")), 256);
	         String line = reader.readLine();
	         if (line == null || !line.startsWith("cpu ")) {
	            return null;
	         }
	         // Drops the "cpu" label so the tokenizer sees only the numbers.
	         line = line.substring(3).trim();
	         final StringTokenizer tokenizer = new StringTokenizer(line);
	         for (int index = 0; tokenizer.hasMoreTokens()
	               && index < 7; ++index) {
	            final String token = tokenizer.nextToken();
	            switch (index) {
	            case 3:
	               idle = Long.parseLong(token);
	               break;
	            default:
	               total += Long.parseLong(token);
	               break;
	            }
	         }
	         return new long[] { total, idle };

	      } catch (Exception up) {
	         Log.e(ProcessList.class.getName(), up.getLocalizedMessage(), up);

	      } finally {
	         if (reader != null) {
	            try {
	               reader.close();
	            } catch (IOException up2) {
	               Log.e(ProcessList.class.getName(), up2.getLocalizedMessage(), up2);
	            }
	         }
	      }
	      return null;
	   }
   
   /**
    * Builds the header text from the show_mem and show_cpu options, for example "Free : 1.2 GB ,
    * Load : 30%". If memory reading fails, the memory part is omitted, and the load part starts
    * its own builder. If no part was built, the whole header is hidden.
    */
   final void refreshHeader2() {
	      LogUtil.debug("ProcessList", "refreshHeader()");
	      final TextView txtHeadMem = (TextView) this.findViewById(R.id.txt_head_mem);
	      final TextView txtHeadCpu = (TextView) this.findViewById(R.id.txt_head_cpu);

	      final boolean isMem = ProcessUtils.getBooleanOption(this, "show_mem");
	      final boolean isCpu = ProcessUtils.getBooleanOption(this, "show_cpu");
	      StringBuilder sb = null;
	      if (isMem) {
	         txtHeadMem.setVisibility(View.VISIBLE);
	         final long[] memStat = readMemState(this);
	         if (memStat != null) {
	            sb = new StringBuilder();
	            sb.append(this.getString(R.string.view_free)).append(" : ")
	                  .append(Formatter.formatFileSize(this, memStat[2]))
	                  .append(" , ");
	         }
	      } else {
	         txtHeadMem.setVisibility(View.GONE);
	      }
	      if (isCpu) {
	         txtHeadCpu.setVisibility(View.VISIBLE);
	         // The load is busy delta over total delta, as left by updateProcessList. Before two
	         // samples exist both are 0, and the guard shows 0% instead of dividing by zero.
	         long cpuLoadPercent = this.cpuTotalDelta == 0L ? 0L
	               : this.cpuIdleDelta * 100L / this.cpuTotalDelta;
	         // Clamping keeps odd deltas, such as after a failed read reset the totals, within 0
	         // to 100.
	         if (cpuLoadPercent < 0L) {
	            cpuLoadPercent = 0L;
	         }
	         if (cpuLoadPercent > 100L) {
	            cpuLoadPercent = 100L;
	         }
	         if (sb == null) {
	            sb = new StringBuilder();
	            sb.append(this.getString(R.string.view_load)).append(" : ")
	                  .append(cpuLoadPercent).append('%');
	         } else {
	            sb.append("  ").append(this.getString(R.string.view_load))
	                  .append(" : ").append(cpuLoadPercent).append('%');
	         }
	      } else {
	         txtHeadCpu.setVisibility(View.GONE);
	      }

	      final View txtHead = this.findViewById(R.id.list_head);
	      if (sb == null) {
	         txtHead.setVisibility(View.GONE);
	      } else {
	         final TextView textView = (TextView) this.findViewById(R.id.txt_head_total);
	         textView.setText((CharSequence) sb);
	         txtHead.setVisibility(View.VISIBLE);
	      }
	   }
   
   /**
    * Rebuilds processCache.entries from a list of RunningAppProcessInfo while holding the cache's
    * lock. A null list leaves the cache empty.
    */
   final void updateProcessList(List list) {
	     LogUtil.debug("ProcessList", "updateProcess()");

	     final boolean isCpu = ProcessUtils.getBooleanOption(this, "show_cpu");

	      if (isCpu) {
	         // CPU sampling happens only when the load is shown, so the deltas go stale while
	         // show_cpu is off.
	         final long[] cpuLoadTime = readCpuLoad2();
	         // Slot 0 plus slot 1 is busy plus idle time. In the readCpuLoad2 example that is 165
	         // + 800 = 965.
	         final long cpuTotalTime = (cpuLoadTime == null) ? 0L : (cpuLoadTime[0] + cpuLoadTime[1]);
	         // A delta is taken only once a previous sample exists. A failed read stores 0, which
	         // also skips the next delta. Example: the previous sample was 965 total and 165 busy,
	         // and the new one is 1065 and 195. The deltas are 100 and 30, so the header shows
	         // 30%.
	         if (this.prevCpuTotal != 0L) {
	            this.cpuTotalDelta = cpuTotalTime - this.prevCpuTotal;
	         }
	         this.prevCpuTotal = cpuTotalTime;
	         // Slot 0 is the summed non-idle time, so cpuIdleDelta actually tracks busy time,
	         // which is what the header divides by the total.
	         final long cpuIdleTime = (cpuLoadTime == null) ? 0L : cpuLoadTime[0];
	         if (this.prevCpuIdle != 0L) {
	            this.cpuIdleDelta = cpuIdleTime - this.prevCpuIdle;
	         }
	         this.prevCpuIdle = cpuIdleTime;
	      }
	      synchronized (this.processCache) {
	         this.processCache.entries.clear();
	         if (list != null) {
	            final int ignoreAction = ProcessUtils.getIntOption(this, "ignore_action",
	                  0);
	            final boolean withMem = ProcessUtils.getBooleanOption(this, "show_mem");
	            final boolean withSys = this.showSystemProcesses;
	            final int size = list.size();
	            for (int i = 0; i < size; ++i) {
	               final ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) list.get(i);
	               final String procName = appProcess.processName;
	               final boolean isSys = ProcessUtils.isSystemProcess(procName);
	               // System processes are kept only when showSystemProcesses is set. Ignored ones
	               // are kept only when ignore_action is nonzero.
	               if ((!isSys || withSys) && (ignoreAction != 0 || !this.ignoreSet.contains(procName))) {
	                  // Entries are reused by process name from entryMap, so per-process values
	                  // such as rss and memText carry over between refreshes.
	                  ProcessEntry entry = (ProcessEntry) this.processCache.entryMap.get(procName);
	                  if (entry == null) {
	                     entry = new ProcessEntry();
	                     entry.processInfo = appProcess;
	                     entry.isSystem = isSys;
	                  } else {
	                     entry.processInfo = appProcess;
	                     entry.isSystem = isSys;
	                     // The old cpuTime is saved before readProcessStat overwrites it, so the
	                     // pair spans one refresh interval.
	                     entry.lastCpuTime = entry.cpuTime;
	                  }
	                  // pid 0 has no /proc entry to read, and the stat file is skipped when
	                  // neither memory nor CPU is shown.
	                  if (appProcess.pid != 0 && (withMem || isCpu)) {
	                     readProcessStat(entry, this.readBuffer, withMem, isCpu);
	                  }
	                  this.processCache.entries.add(entry);
	               }
	            }
	            this.processCache.sort(this.sortKind, this.sortDirection);
	         }
	      }
	   }

   /**
    * Ends every listed process that is not ignored, not this app, not a system process and not
    * exceptName. This app's own process is handled last, because killSelf ends it. Otherwise the
    * list is refreshed to show the result.
    */
   final void killAllExcept(final String exceptName) {
      final ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
      final String packageName = this.getPackageName();
      final ListView list = this.getListView();
      for (int size = list.getCount(), i = 1; i < size; ++i) {
         final ProcessEntry entry = (ProcessEntry)list.getItemAtPosition(i);
         final String procName = entry.processInfo.processName;
         if (!this.ignoreSet.contains(procName) && !packageName.equals(procName) && !entry.isSystem && !procName.equals(exceptName)) {
            this.killPackages(am, entry.processInfo.pkgList, packageName);
         }
      }
      if (!this.ignoreSet.contains(packageName) && !packageName.equals(exceptName)) {
         ProcessUtils.killSelf(this.handler, this, am, packageName);
      }
      else {
         this.handler.removeCallbacks(this.refreshRunnable);
         this.handler.post(this.refreshRunnable);
      }
   }
   
   /**
    * Writes the collection as one space-separated string under "ignore_list" in this activity's
    * private preferences. For example, ["a.b", "c.d"] becomes "a.b c.d". A null or empty
    * collection removes the key. commit writes synchronously. Reloading depends on names having no
    * whitespace.
    */
   private void saveIgnoreList(final Collection collection) {
      LogUtil.debug("ProcessList", "setIgnoreList()");
      final SharedPreferences.Editor prefsEditor = this.getPreferences(0).edit();
      if (collection != null && !collection.isEmpty()) {
         final StringBuffer sb = new StringBuffer();
         int procId = 0;
         for (final String procName: (Collection<String>) collection) {
            if (procId > 0) {
               sb.append(' ');
            }
            sb.append(procName);
            procId++;
         }
         prefsEditor.putString("ignore_list", sb.toString());
      }
      else {
         prefsEditor.remove("ignore_list");
      }
      prefsEditor.commit();
   }

	/**
	 * Reverses saveIgnoreList by splitting on whitespace. Null prefs, a missing key, an empty
	 * string or an all-whitespace string give null instead of an empty list.
	 */
	private static ArrayList getIgnoreList2(
			final SharedPreferences prefs) {
		LogUtil.debug("ProcessList", "getIgnoreList()");
		ArrayList list = null;
		if (prefs != null) {
			final String ignoreListStr = prefs.getString("ignore_list", (String) null);
			StringTokenizer tokenizer = null;
			if (ignoreListStr != null && ignoreListStr.length() != 0) {
				tokenizer = new StringTokenizer(ignoreListStr);
				final List<String> tokens = new ArrayList<String>();
				while (tokenizer.hasMoreTokens()) {
					tokens.add(tokenizer.nextToken());
				}
				if (tokens.size() != 0) {
					list = (ArrayList) tokens;
				}
			}
		}
		return list;
	}

   /**
    * Reads /proc/<pid>/stat fully and fills the entry's cpuTime (utime + stime, in clock ticks)
    * and its resident size. The shared readBuffer is reused on every call, so calls must not
    * overlap. Any failure is only logged, which leaves the entry's previous values in place.
    */
   private void readProcessStat(final ProcessEntry entry,
         final byte[] readBuffer, final boolean withMem, final boolean withCpu)
   {
      LogUtil.debug("ProcessList", "readProcessStat()");
      FileInputStream fIn = null;
      try
      {
         fIn = new FileInputStream("/proc/" + entry.processInfo.pid + "/stat");

         final ByteArrayOutputStream content = new ByteArrayOutputStream();
         int readCount = 0;
         while ((readCount = fIn.read(readBuffer)) != -1)
         {
            content.write(readBuffer, 0, readCount);
         }
         content.close();
         final String statStr = content.toString();
         if (statStr != null)
         {
            final String trimmedStat = statStr.trim();
            // The command name sits in parentheses and may hold spaces, so parsing starts after
            // the last ')' (code 41). The first token there is the process state.
            final int lastParenthesisIndex = trimmedStat.lastIndexOf(41);
            if (lastParenthesisIndex != -1)
            {
               final String nameTail = trimmedStat.substring(
                     lastParenthesisIndex + 1).trim();
               final StringTokenizer tokenizer = new StringTokenizer(nameTail);
               int tokenIndex = 0;
               String utimeStr = null;
               String stimeStr = null;
               String rssStr = null;
               while (tokenizer.hasMoreTokens())
               {
                  final String token = tokenizer.nextToken();
                  // Counting from the state token as 0, index 11 is utime, 12 is stime and 21 is
                  // rss in pages. The loop stops as soon as rss is seen.
                  if (tokenIndex == 11)
                  {
                     utimeStr = token;
                  }
                  else if (tokenIndex == 12)
                  {
                     stimeStr = token;
                  }
                  else if (tokenIndex == 21)
                  {
                     rssStr = token;
                  }
                  if (rssStr != null)
                  {
                     break;
                  }
                  ++tokenIndex;
               }
               if (withCpu)
               {
                  if (utimeStr != null)
                  {
                     entry.cpuTime = Long.parseLong(utimeStr);
                  }
                  if (stimeStr != null)
                  {
                     entry.cpuTime += Long.parseLong(stimeStr);
                  }
               }
               if (withMem && rssStr != null)
               {
                  final long rss = Long.parseLong(rssStr);
                  // The text is reformatted only when rss changes, or on the first read of an
                  // entry.
                  if (entry.rss != rss || entry.memText == null)
                  {
                     entry.rss = rss;
                     // rss is treated as 4 KiB pages. For example, 2560 pages is 10485760 bytes,
                     // about 10 MB.
                     entry.memText = Formatter.formatFileSize(this,
                           entry.rss * 4L * 1024L);
                  }
               }
            }
         }
      }
      catch (Exception up)
      {
         Log.e(ProcessList.class.getName(), up.getLocalizedMessage(), (Throwable) up);
      }
      finally
      {
         if (fIn != null)
         {
            try
            {
               fIn.close();
            }
            catch (IOException up2)
            {
               Log.e(ProcessList.class.getName(),
                     up2.getLocalizedMessage(), (Throwable) up2);
            }
         }
      }
   }
   /**
    * Default shared preferences, read in onCreate and onResume.
    */
   SharedPreferences prefs;
   LinearLayout mainLayout;
   ImageView imageNavi;
   TextView textTitle;
   LinearLayout linearNavi;
   LinearLayout adWholeLayout;
   String backgroundTheme;
   String buttonTheme;
   String fontSizeOutput;
   String typeface;
   boolean textStyle;
   String appSort;
   String appClickAction;
   String currentAdKind; 
   boolean toastEnabled;
   /** Read buffer. */
   private byte[] readBuffer = new byte[512];
   
   /** Adpost ad instance. */
   private com.nbpcorp.mobilead.sdk.MobileAdView mobileAdView = null;
   /** AdMob ad instance. */
   private com.google.android.gms.ads.AdView admobView = null;
   /** Adam ad instance. */
   private net.daum.adam.publisher.AdView adamView = null;
   
   /**
    * Holds the displayed entries and the by-name entry map. Access is locked on this object in
    * updateProcessList.
    */
   ProcessCache processCache;
   /**
    * The refresh in progress, if any. onPause sets its cancelled flag and drops it.
    */
   RefreshTask refreshTask;
   /**
    * Process names exempt from ending. It is loaded in onCreate, changed by menu action 4 and
    * onActivityResult, and kept in insertion order when saved.
    */
   LinkedHashSet ignoreSet;
   /**
    * Change in non-idle CPU time between the last two samples; see updateProcessList.
    */
   long cpuIdleDelta;
   long cpuTotalDelta;
   int refreshInterval;
   int sortKind;
   int sortDirection;
   /**
    * Previous raw CPU sample. 0 means no usable sample yet.
    */
   long prevCpuIdle;
   long prevCpuTotal;
   Handler handler;
   /**
    * Whether system processes are listed, read from PREFERENCE_SHOW_SYS_PROC in onResume.
    */
   boolean showSystemProcesses;
   Runnable refreshRunnable;
   /**
    * Ad kind from preferences. "3" is the default and falls to the last branch in onCreate.
    */
   String adKind; 
   long adUpdatedTime;

   /**
    * The handler and runnable are created here so that they exist before onResume posts the first
    * refresh.
    */
   public ProcessList() {
      super();
      
      this.handler = new RefreshHandler(this);
      this.refreshRunnable = new RefreshRunnable(this);
   }

	/**
	 * Sets up the views and listeners, loads the saved ignore list into ignoreSet, attaches the
	 * adapter, then builds the ad view chosen by the stored kind: "9" builds none, while "1", "5"
	 * and any other value each build a different view inside adWholeLayout.
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		LogUtil.debug("ProcessList", "onCreate()");
		super.onCreate(savedInstanceState);
		/* Window Title define */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* View define */
		this.setContentView(R.layout.process_list);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		imageNavi = (ImageView) findViewById(R.id.imageNavi);
		textTitle = (TextView) findViewById(R.id.textTitle);
		linearNavi = (LinearLayout) findViewById(R.id.linearNavi);
		/* Event Listen */
		imageNavi.setOnClickListener(this);
		textTitle.setOnClickListener(this);
		linearNavi.setOnClickListener(this);
		
		// Loading the ignore list here means the first refresh, posted in onResume, already
		// filters with it.
		this.registerForContextMenu(this.getListView());
		this.processCache = new ProcessCache();
		this.ignoreSet = new LinkedHashSet();
		final ArrayList ignoreList = getIgnoreList2(this
				.getPreferences(0));
		if (ignoreList != null) {
			this.ignoreSet.addAll(ignoreList);
		}
		this.findViewById(R.id.list_head).setOnClickListener(
				new HeaderClickListener(this));
		this.getListView().setOnItemClickListener(
				new ItemClickListener(this));
		final ProcessAdapter adapter = new ProcessAdapter(this, this);
		this.getListView().setAdapter(adapter);

	      adKind = prefs.getString("PREFERENCE_AD_KIND", "3");
	      
	      adUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
	      currentAdKind = adKind;
	      
	      LogUtil.debug("ProcessList", "preferenceAdKind : " + adKind);
	      LogUtil.debug("ProcessList", "preferenceAdUpdatedTime : " + adUpdatedTime);
	      	
		    if (currentAdKind.equals("9")) {
		        // no ad view for this kind
		      } else if (currentAdKind.equals("1")) {
		        LogUtil.debug("ProcessList", "ads initAdam()");
		        adWholeLayout = (LinearLayout) findViewById(R.id.adWholeLayout);
		        adamView = new net.daum.adam.publisher.AdView(this);
		        adamView.a(new AdamLoadListener(this));
	            adamView.a(new AdamClickListener(this));
	            adamView.a(new AdamFailListener(this));
	            adamView.a(new AdamCloseListener(this));
	            adamView.a(new AdamExpandListener(this));
	            
		        // 광고 설정.
		        adamView.a("YOUR_ADAM_CLIENT_ID");

		        adamView.a(30);

		        // 새로고침 애니메이션 방향을 가로 회전으로 설정.
		        adamView.a(net.daum.adam.publisher.p.FLIP_HORIZONTAL);

		        // 광고 영역을 구성해줍니다.
		        adamView.setVisibility(android.view.View.VISIBLE);
		        adWholeLayout.addView(adamView);
		        
		      } else if (currentAdKind.equals("5")) {
		        LogUtil.debug("ProcessList", "ads initAdpost()");
		        adWholeLayout = (LinearLayout) findViewById(R.id.adWholeLayout);
		        mobileAdView = new com.nbpcorp.mobilead.sdk.MobileAdView(this);
		        
		        com.nbpcorp.mobilead.sdk.MobileAdView.a(new MobileAdListener(this));

		        // 애드포스트 발급 ID
		        com.nbpcorp.mobilead.sdk.MobileAdView.a("YOUR_ADPOST_CLIENT_ID");

		        com.nbpcorp.mobilead.sdk.MobileAdView.a();

		        com.nbpcorp.mobilead.sdk.MobileAdView.b();

		        adWholeLayout.addView(mobileAdView);
		      } else {
		        LogUtil.debug("ProcessList", "ads initAdmob()");
		        adWholeLayout = (LinearLayout) findViewById(R.id.adWholeLayout);
		        admobView = new com.google.android.gms.ads.AdView(this);
		        admobView.a("YOUR_ADMOB_AD_UNIT_ID");
		        admobView.a(com.google.android.gms.ads.d.a);
		        // 애드몹 리스너 등록.
		        admobView.a(new AdMobListener(this));
		        adWholeLayout.addView(admobView);
		        // 애드몹 광고 요청.
		        b_2 adRequest = new com.google.android.gms.ads.c()
		              .b(b_2.a).a();
		        admobView.a(adRequest);
		      }
	}

   /**
    * The item ids handled here are the ids given to the items in onCreateOptionsMenu. Id 1 closes
    * the screen with the same fade as Back.
    */
   @Override
	public final boolean onMenuItemSelected(final int featureId,
			final MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case 2:
			MenuActions.openAppManager(this);
			break;
		case 3:
			MenuActions.openTaskManager(this);
			break;
		case 4:
			MenuActions.openSmartNotes(this);
			break;
		case 5:
			MenuActions.openQuickSettings(this);
			break;
		case 6:
			MenuActions.openAllCurrency(this);
			break;
		case 7:
			MenuActions.openUnitConverter(this);
			break;
		case 8:
			MenuActions.openMyWeb(this);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Handles a result for request code 1: copies each option from the returned intent with its
	 * default, then replaces the ignore list as a whole. Both preferences and ignoreSet are
	 * rewritten, and a missing list clears both.
	 */
	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		LogUtil.debug("ProcessList", "onActivityResult()");
		if (requestCode == 1 && data != null) {
			ProcessUtils.updateIntOption(data, this,
					"PREFERENCE_PROCESS_REFRESH_INTERVAL", 2);
			ProcessUtils.updateIntOption(data, this,
					"PREFERENCE_PROCESS_SORT_KIND", 3);
			ProcessUtils.updateIntOption(data, this,
					"PREFERENCE_PROCESS_SORT_DIRECTION", -1);
			ProcessUtils.updateIntOption(data, this,
					"ignore_action", 0);
			ProcessUtils.updateIntOption(data, this,
					"default_tap_action", 0);
			ProcessUtils.updateBooleanOption(data, this, "show_mem");
			ProcessUtils.updateBooleanOption(data, this, "show_cpu");
			ProcessUtils.updateBooleanOption(data, this, "PREFERENCE_SHOW_SYS_PROC");
			ProcessUtils.updateBooleanOption(data, this, "show_kill_warn");
			final ArrayList<String> ignoreList = (ArrayList<String>) data
					.getStringArrayListExtra("ignore_list");
			this.saveIgnoreList((Collection) ignoreList);
			this.ignoreSet.clear();
			if (ignoreList != null) {
				this.ignoreSet.addAll((Collection) ignoreList);
			}
		}
	}

    /**
     * Rereads the display and refresh options every time the activity comes to the front, then
     * starts the refresh cycle.
     */
    @Override
	protected final void onResume() {
    	LogUtil.debug("ProcessList", "onResume()");
      super.onResume();
      
	      toastEnabled = prefs.getBoolean("PREFERENCE_TOAST", true);
	      backgroundTheme = prefs.getString("PREFERENCE_BACKGROUND_THEME", "A");
	      fontSizeOutput = prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
	      typeface = prefs.getString("PREFERENCE_TYPEFACE", "default");
	      textStyle = prefs.getBoolean("PREFERENCE_TEXTSTYLE", false);
	      appSort = prefs.getString("PREFERENCE_APP_SORT", "NA");
	      appClickAction = prefs.getString("PREFERENCE_APP_CLICK_ACTION", "0");
	      buttonTheme = prefs.getString("PREFERENCE_BUTTON_THEME", "A");
	      
	      
	      // These options are stored as strings and parsed here, so a non-numeric value would
	      // throw.
	      refreshInterval = Integer.parseInt(
	    		  prefs.getString("PREFERENCE_PROCESS_REFRESH_INTERVAL", "2"));
	      sortKind = Integer.parseInt(
	    		  prefs.getString("PREFERENCE_PROCESS_SORT_KIND", "3"));	      
	      sortDirection = Integer.parseInt(
	    		  prefs.getString("PREFERENCE_PROCESS_SORT_DIRECTION", "-1"));
	      showSystemProcesses = prefs.getBoolean("PREFERENCE_SHOW_SYS_PROC", false);
	
	      mainLayout.setBackgroundColor(Color.WHITE);
	      
      this.handler.post(this.refreshRunnable);

		try {
			if (admobView != null) {
				admobView.c();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
 }

   /**
    * Each item id must match a case in onMenuItemSelected. The fourth argument sets the order, and
    * ids 5 and 6 share the order 205.
    */
   @Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 1, 1, R.string.menu_back)
				.setIcon(R.drawable.ic_menu_back);
		menu.add(Menu.NONE, 2, 201, R.string.menu_app_manager).setIcon(
				R.drawable.apps32);
		menu.add(Menu.NONE, 3, 202, R.string.menu_task_manager).setIcon(
				R.drawable.tasks32);
		menu.add(Menu.NONE, 4, 204, R.string.menu_smart_notes).setIcon(
				R.drawable.notepad32);
		menu.add(Menu.NONE, 5, 205, R.string.menu_quick_settings).setIcon(
				R.drawable.quicks32);
		menu.add(Menu.NONE, 6, 205, R.string.menu_all_currency).setIcon(
				R.drawable.currency32);
		menu.add(Menu.NONE, 7, 206, R.string.menu_unit_converter).setIcon(
				R.drawable.units32);
		menu.add(Menu.NONE, 8, 208, R.string.menu_myweb).setIcon(
				R.drawable.myweb32);
		return true;
	}
	
	/**
	 * Takes a View, so it can be bound as a layout click handler. The dialog cannot be dismissed
	 * without choosing Yes or No.
	 */
	public final void showMenuEndAll(View v) {
		LogUtil.debug("ProcessList", "showMenuEndAll()");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_end_all_prompt)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new EndAllConfirmListener(this))
				.setNegativeButton("No", new EndAllCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.setTitle(R.string.dialog_warning);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}
	
   /**
    * The three navigation views all close the screen, just as Back does.
    */
   @Override
   public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageNavi:
		case R.id.textTitle:
		case R.id.linearNavi:
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
	}
	
	/**
	 * Stops refreshing while the activity is hidden: pending runnables and messages with what 1
	 * are removed, and a running task is flagged as cancelled so its result is not used.
	 */
	@Override
	protected final void onPause() {
		LogUtil.debug("ProcessList", "onPause()");
		try {

			if (admobView != null) {
				admobView.b();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.handler.removeCallbacks(this.refreshRunnable);
		this.handler.removeMessages(1);
		if (this.refreshTask != null) {
			this.refreshTask.cancelled = true;
			this.refreshTask = null;
		}
		super.onPause();
	}

	@Override
	protected final void onStart() {
		LogUtil.debug("ProcessList", "onStart()");
		super.onStart();
	
		com.google.analytics.tracking.android.p.a((Context) this).a(this);
    }

	@Override
	protected final void onStop() {
		LogUtil.debug("ProcessList", "onStop()");
		super.onStop();
	    
		com.google.analytics.tracking.android.p.a((Context) this).a(); 
	}

	/**
	 * Uses the same fade transition as the navigation views and menu item 1.
	 */
	@Override
	public final void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	/**
	 * Ad views are released inside their own try, so a failure there does not stop the list
	 * adapter and process cache from being cleared.
	 */
	@Override
	protected final void onDestroy() {
		LogUtil.debug("ProcessList", "onDestroy()");
		try {
			if (adamView != null) {
				adamView.h();
				adamView = null;
			}
			if (admobView != null) {
				admobView.a();
				admobView = null;
			}
			if (mobileAdView != null) {
				mobileAdView.c();
				mobileAdView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ArrayAdapter adapter = (ArrayAdapter) this.getListView()
				.getAdapter();
		adapter.clear();
		this.processCache.clear();
		super.onDestroy();
	}
	

}
