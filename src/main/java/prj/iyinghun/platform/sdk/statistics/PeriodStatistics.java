/*
 * Counts play time for the current uid in one-second timer ticks and reports once at each
 * threshold in periods, from 3 up to 360. initPeriod loads the saved count from PeriodTimeStore,
 * picks the next unreached threshold and posts startTimer to the main looper. startTimer does
 * nothing until initPeriod has set initialized. Each tick adds one, uploads through
 * StatisticsUploader when it hits a threshold, and saves the count per app id and uid to external
 * storage. The timer runs in 60-second rounds that chain only while the app is in the foreground.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.PeriodTimeStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public final class PeriodStatistics {
  private static final PeriodStatistics instance = new PeriodStatistics();

  public static PeriodStatistics getInstance() {
    return instance;
  }

  private boolean initialized = false;

  /**
   * elapsedTime is the running tick count; periodPosition is the index in periods of the next
   * threshold to report, or -1 when all are done.
   */
  int elapsedTime = 0, periodPosition = 0;

  private long defaultDuration = 60;
  /**
   * Thresholds must stay ascending, because the lookups compare each entry with the next one.
   */
  int[] periods = new int[] {3, 5, 15, 30, 45, 60, 75, 90, 105, 120, 150, 180, 210, 240, 270, 300, 330, 360};
  long duration = 0;

  CountDownTimer timer;

  public final void initPeriod() {
    try {
      elapsedTime = 0;
      periodPosition = 0;

      String uid = UserInfo.getInstance().getUid();
      String savedTime = PeriodTimeStore.getInstance().getPeriodTime(uid);
      try {
        // A missing or non-numeric saved value throws here and leaves the count at 0, so tracking
        // starts over.
        elapsedTime = Integer.valueOf(savedTime);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // A saved 20 matches at i=2 (15 <= 20 < 30) and gives position 3, threshold 30; a saved 30
      // gives position 4, so 30 is not sent twice. Below 3 nothing matches and the position stays
      // 0.
      try {
        for (int i = 0; i < periods.length; i++) {
          // currentTime >= 当前最大打点时间
          if (elapsedTime >= periods[periods.length - 1]) {
            periodPosition = -1;
            break;
          } else if (elapsedTime >= 0) {
            // currentTime >= periodPositionTime && currentTime < nextTime
            if ((elapsedTime >= periods[i]) && (elapsedTime < periods[i + 1])) {
              periodPosition = ++i;
              break;
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      duration = defaultDuration;


      // 如果已经打点完毕，则不需要重新打点
      if (timer != null) {
        timer.cancel();
      }

      // With every threshold passed, the method returns before setting initialized.
      if (periodPosition < 0) {
        Log.d("uploadData period fail , localTime" + elapsedTime);
        return;
      }

      initialized = true;

      // CountDownTimer delivers its callbacks on the Looper of the thread that creates it, so the
      // timer is built on the main thread.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public final void run() {
          PeriodStatistics.this.startTimer();
        }
      });

      Log.d("uploadData initPeriod Start , periodPositionTime : " + periods[periodPosition] + " , currentTime : " + elapsedTime);
    } catch (Throwable t) {
      t.printStackTrace();
      String reportMsg = "period打点-初始化失败";
      CrashReporter.getInstance().reportThrowable(reportMsg, t);
    }
  }

  /*
  停止定时器
 */
  public final void stopTimer() {
    // logout: startTimer (onResume) stays off until the next initPeriod
    initialized = false;
    try {
      if (timer != null) {
        timer.cancel();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /*
  启动定时器；倒计时结束(onFinish)时如果是前台，则通过此方法启动新定时器；在后台则停在此轮结束
 */
  public final void startTimer() {
    // Cancelling first leaves a single live timer, so repeated calls or an onFinish chain never
    // count twice.
    if (timer != null) {
      timer.cancel();
    }

    if (!initialized) {
      Log.d("uploadData startPeriod Fial , No Init");
      return;
    }

    if (duration <= 0) {
      duration = defaultDuration;
    }

    // One round lasts duration seconds and ticks every 1000 ms; each tick adds one to elapsedTime.
    timer = new CountDownTimer(duration * 1000, 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        onTimerTick();
      }

      @Override
      public void onFinish() {
        // 仍在前台，则继续下一次计时
        if (MyCommon.isAppOnForeground(YH_Common.getInitActivity())) {
          startTimer();
        }
      }
    };
    timer.start();
  }

  /*
      记录时长，到达打点时间时上报，并保存当前时长
   */
  private void onTimerTick() {
    try {
      // The threshold is read before the increment: with position 3 and a count going from 29 to
      // 30, it matches 30, uploads 30 and advances to 45.
      int periodPositionTime = periods[periodPosition];

      // 记录时长
      elapsedTime++;

      Log.d("uploadData startPeriod , periodPositionTime : " + periods[periodPosition] + " , currentTime : " + elapsedTime);

      // 达到 sdk 打点时间点，需要调用 sdk 打点方法
      if (elapsedTime == periodPositionTime) {
        String sid = "", rid = "";

        // 需要加入sid与rid
        HashMap role_info = ChannelManager.getInstance().getRole_info();
        // sid可能为空
        if (role_info != null && role_info.containsKey("sid")) {
          sid = role_info.get("sid").toString();
        }
        if (role_info != null && role_info.containsKey("rid")) {
          rid = role_info.get("rid").toString();
        }
        // The threshold is sent, not the count, with sid and rid left empty when role info lacks
        // them.
        StatisticsUploader.getInstance().uploadPeriod(periods[periodPosition], sid, rid);
        periodPosition++;
      }

      String uid = UserInfo.getInstance().getUid();
      // 将当前时长按 appId/uid 保存到 SD 卡
      try {
        Log.d("[SD Card] : start Sava periodTime Data");
        // The count is saved only while external storage is mounted; a failure is logged and
        // counting goes on, so the saved value can lag behind the in-memory count.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          // The file holds one JSON object keyed by app id whose values are JSON strings mapping
          // uid to count. It is rewritten in full on every tick, and the other uids' entries are
          // carried over.
          JSONObject allData = PeriodTimeStore.readPeriodData();
          if (allData == null) {
            allData = new JSONObject();
          }
          JSONObject appData = new JSONObject();
          if (allData.has(ChannelManager.getInstance().getAppID())) {
            appData = new JSONObject(allData.optString(ChannelManager.getInstance().getAppID()));
          }
          appData.put(uid, elapsedTime);
          allData.put(ChannelManager.getInstance().getAppID(), appData.toString());
          String dirPath = Environment.getExternalStorageDirectory() + "/examplesdk/data";
          File dir = new File(dirPath);
          if (!dir.exists()) {
            dir.mkdirs();
          }
          try (FileWriter writer = new FileWriter(dir + "/" + Cryptography.md5("periodTime"))) {
            writer.flush();
            writer.write(allData.toString());
          }
          Log.d("[SD Card] : periodTime Data Sava SD Card Success");
        } else {
          Log.d("[SD Card] : No Permission Read SD Card , periodTime Sava Data Fail");
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        Log.d("[SD Card] : Sava SD Card Fail , periodTime Data Exception");
      }

      // After the 360 report, position reaches 18, past the last index. The timer stops for this
      // account, so no tick or resume reads periods[periodPosition] again.
      if (periodPosition >= periods.length) {
        Log.d("uploadData startPeriod End , periodPosition : " + periodPosition);
        stopTimer();
      }
    } catch (Throwable t) {
      t.printStackTrace();
      String reportMsg = "period打点-保存打点时间失败";
      CrashReporter.getInstance().reportThrowable(reportMsg, t);
    }
  }

  /**
   * Recomputes periodPosition from elapsedTime with the same rule as initPeriod, setting -1 once
   * the count is at or past 360.
   */
  private void updatePeriodPosition() {
    try {
      for (int i = 0; i < periods.length; i++) {

        // currentTime >= 当前最大打点时间
        if (elapsedTime >= periods[periods.length - 1]) {
          periodPosition = -1; // 打点结束
          break;
        } else if (elapsedTime >= 0) {
          // currentTime >= periodPositionTime && currentTime < nextTime
          if ((elapsedTime >= periods[i]) && (elapsedTime < periods[i + 1])) {
            periodPosition = ++i;
            break;
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
