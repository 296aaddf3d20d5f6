/*
 * Runs one deferred callback on a target object. The case number given at construction chooses
 * which static handler receives the target and argument, and which types they are cast to. Cases 1
 * and 8 pass a List and a Boolean; the other cases from 0 through 13 pass a String. Any other
 * number is handled as a success that delivers a CloudFile.
 */
package com.tordaro.SmartFileManager.cloud;

import java.util.List;

/**
 * taskType에 따라 대상 객체의 콜백을 인자와 함께 실행합니다.
 */
public final class TaskRunnable implements Runnable {
   /**
    * Selects the branch in run(). It must match the runtime types of target and argument, or the
    * casts there throw ClassCastException.
    */
   public final int taskType;
   public final Object target;
   public final Object argument;

   public TaskRunnable(int taskType, Object target, Object argument) {
      this.taskType = taskType;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      int type = this.taskType;
      Object arg = this.argument;
      Object obj = this.target;
      // Example: new TaskRunnable(8, callback, Boolean.TRUE) calls
      // GoogleDriveDialogHelper$5.dispatchSuccess with true, while an out-of-range number such as
      // 14 or -1 falls through to the default branch.
      switch(type) {
         case 0: GoogleDriveAuthHelper$1.handleError((GoogleDriveAuthHelper$1)obj, (String)arg); break;
         case 1: GoogleDriveAuthHelper$1.handleSuccess((GoogleDriveAuthHelper$1)obj, (List)arg); break;
         case 2: GoogleDriveAuthHelper$2.handleAuthFailure((GoogleDriveAuthHelper$2)obj, (String)arg); break;
         case 3: GoogleDriveAuthHelper$3.handleRefreshFailure((GoogleDriveAuthHelper$3)obj, (String)arg); break;
         case 4: GoogleDriveDialogHelper$10.invokeMoveErrorHandler((GoogleDriveDialogHelper$10)obj, (String)arg); break;
         case 5: GoogleDriveDialogHelper$11.invokeCopyErrorHandler((GoogleDriveDialogHelper$11)obj, (String)arg); break;
         case 6: GoogleDriveDialogHelper$2.invokeAuthFailureHandler((GoogleDriveDialogHelper$2)obj, (String)arg); break;
         case 7: GoogleDriveDialogHelper$5.dispatchError((GoogleDriveDialogHelper$5)obj, (String)arg); break;
         case 8: GoogleDriveDialogHelper$5.dispatchSuccess((GoogleDriveDialogHelper$5)obj, (Boolean)arg); break;
         case 9: GoogleDriveDialogHelper$8.dispatchError((GoogleDriveDialogHelper$8)obj, (String)arg); break;
         case 10: GoogleDriveFileOperations$3.dispatchError((GoogleDriveFileOperations$3)obj, (String)arg); break;
         case 11: GoogleDriveFileOperations$4.dispatchError((GoogleDriveFileOperations$4)obj, (String)arg); break;
         case 12: GoogleDriveFileOperations$5.dispatchError((GoogleDriveFileOperations$5)obj, (String)arg); break;
         case 13: GoogleDriveFileOperations$6.dispatchError((GoogleDriveFileOperations$6)obj, (String)arg); break;
         default: GoogleDriveFileOperations$6.dispatchSuccess((GoogleDriveFileOperations$6)obj, (CloudFile)arg); break;
      }

   }

}
