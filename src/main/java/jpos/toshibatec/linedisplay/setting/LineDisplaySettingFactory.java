/*
 * Returns one line display setting object per event-callbacks object and picks the setting class
 * from the discernment's model name. All four models share the static list InstancesQue. Each
 * entry pairs a physical name, a callbacks object and a setting. getInstance searches the list by
 * identity of the callbacks and creates and appends a new setting only when none matches.
 * deleteInstance removes that pairing, so the next getInstance for the same callbacks builds a
 * fresh setting with no retrieved values. Only one physical name is accepted, and any other
 * physical name, or an unknown model name, raises IllegalArgumentException.
 */
package jpos.toshibatec.linedisplay.setting;

import java.util.ArrayList;
import java.util.List;

import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

public class LineDisplaySettingFactory implements LineDisplayServiceConst {
  /**
   * Created lazily by the first getInstance. One list serves every model, so a callbacks object is
   * expected to keep one model name, because the cast after a match assumes the stored setting
   * belongs to the model being requested.
   */
  static List InstancesQue = null;
  static List ExInstancesQue = null;

  /**
   * Checks the physical name first, then the model name. The four model branches repeat the same
   * find-or-create steps and differ only in the setting class they cast to or build.
   */
  public static ISetting getInstance( LineDisplayServiceDiscernment discernment )
  {
    LIUSTA10SerialLineDisplaySetting electricLineA10Setting = null;
    LIUST53SerialLineDisplaySetting electricLine53Setting = null;
    LIUWD111SerialLineDisplaySetting wd111Setting = null;
    LIUSTC10SerialLineDisplaySetting electricLineC10Setting = null;

    if( discernment.getPhysicalName().equals( "TECLineDisplay" ) )
    {
      if (discernment.getModelName().equals("LIUST-53")) {
        //		該当するインスタンスが存在するか確認
        if (InstancesQue == null) {
          InstancesQue = new ArrayList();
        }

        // Compares by reference (==), so two distinct callbacks objects each get their own setting
        // even if they are equal by equals.
        int loopMax = InstancesQue.size();
        for (int i = 0; i < loopMax; i++) {
          InstanceID_Info idinfo = (InstanceID_Info) InstancesQue.get(i);

          //		該当するインスタンスが有れば取得する	
          if (discernment.getEventCallbacks() == idinfo.getEventCallbacks()) {
            electricLine53Setting =
                (LIUST53SerialLineDisplaySetting) idinfo.getTargetClass();
            break;
          }
        }
        // This branch runs when the list is empty or holds no entry for these callbacks. The new
        // setting is registered before it is returned, so later calls reuse it.
        if (electricLine53Setting == null) {
          //無効な instanceID の場合は新規に作成
          electricLine53Setting = new LIUST53SerialLineDisplaySetting();
          InstanceID_Info idInfo =
              new InstanceID_Info(discernment.getPhysicalName(),
                                  discernment.getEventCallbacks(), electricLine53Setting);
          InstancesQue.add(idInfo);
        }

        // The object may already hold values retrieved through an earlier call with the same
        // callbacks.
        return electricLine53Setting;

      } else
      if (discernment.getModelName().equals("LIUST-A10")) {
        //		該当するインスタンスが存在するか確認
        if (InstancesQue == null) {
          InstancesQue = new ArrayList();
        }

        int loopMax = InstancesQue.size();
        for (int i = 0; i < loopMax; i++) {
          InstanceID_Info idinfo = (InstanceID_Info) InstancesQue.get(i);

          //		該当するインスタンスが有れば取得する 	
          if (discernment.getEventCallbacks() == idinfo.getEventCallbacks()) {
            electricLineA10Setting =
                (LIUSTA10SerialLineDisplaySetting) idinfo.getTargetClass();
            break;
          }
        }
        if (electricLineA10Setting == null) {
          //無効な instanceID の場合は新規に作成
          electricLineA10Setting = new LIUSTA10SerialLineDisplaySetting();
          InstanceID_Info idInfo =
              new InstanceID_Info(discernment.getPhysicalName(),
                                  discernment.getEventCallbacks(), electricLineA10Setting);
          InstancesQue.add(idInfo);
        }
        return electricLineA10Setting;

      } else if (discernment.getModelName().equals("WD-111")) {
        //		該当するインスタンスが存在するか確認
        if (InstancesQue == null) {
          InstancesQue = new ArrayList();
        }

        int loopMax = InstancesQue.size();
        for (int i = 0; i < loopMax; i++) {
          InstanceID_Info idinfo = (InstanceID_Info) InstancesQue.get(i);

          //		該当するインスタンスが有れば取得する
          if (discernment.getEventCallbacks() == idinfo.getEventCallbacks()) {
            wd111Setting =
                (LIUWD111SerialLineDisplaySetting) idinfo.getTargetClass();
            break;
          }
        }
        if (wd111Setting == null) {
          //無効な instanceID の場合は新規に作成
          wd111Setting = new LIUWD111SerialLineDisplaySetting();
          InstanceID_Info idInfo =
              new InstanceID_Info(discernment.getPhysicalName(),
                                  discernment.getEventCallbacks(), wd111Setting);
          InstancesQue.add(idInfo);
        }
        return wd111Setting;
      }
      else if (discernment.getModelName().equals("LIUST-C10BI")) {

        //		該当するインスタンスが存在するか確認
        if (InstancesQue == null) {
          InstancesQue = new ArrayList();
        }

        int loopMax = InstancesQue.size();
        for (int i = 0; i < loopMax; i++) {
          InstanceID_Info idinfo = (InstanceID_Info) InstancesQue.get(i);

          //		該当するインスタンスが有れば取得する 	
          if (discernment.getEventCallbacks() == idinfo.getEventCallbacks()) {
            electricLineC10Setting =
                (LIUSTC10SerialLineDisplaySetting) idinfo.getTargetClass();
            break;
          }
        }
        if (electricLineC10Setting == null) {
          //無効な instanceID の場合は新規に作成
          electricLineC10Setting = new LIUSTC10SerialLineDisplaySetting();
          InstanceID_Info idInfo =
              new InstanceID_Info(discernment.getPhysicalName(),
                                  discernment.getEventCallbacks(), electricLineC10Setting);
          InstancesQue.add(idInfo);
        }
        return electricLineC10Setting;

      }
      else
      {
        // Thrown for a model name outside the four handled here; nothing is added to the list.
        throw new IllegalArgumentException();
      }
    }
    // Thrown for any other physical name, before the model name is looked at.
    throw new IllegalArgumentException();
  }

  /**
   * イベントコールバックに対応するInstanceIDを削除するメソッド
   */
  public static void deleteInstance( LineDisplayServiceDiscernment discernment )
  {
    // Only the physical name is checked, not the model name, because getInstance never stores more
    // than one entry per callbacks object, whatever its model.
    if( discernment.getPhysicalName().equals( "TECLineDisplay" ) )
    {
      //		該当するインスタンスが存在するか確認
      if (InstancesQue == null)
      {
        // Nothing has been registered yet, so there is nothing to remove.
        return;
      }
      InstanceID_Info info;
      int loopMax = InstancesQue.size();
      for (int i = 0; i < loopMax; i++)
      {
        info = (InstanceID_Info)InstancesQue.get(i);

        //		該当するインスタンスが有れば取得する	
        if (discernment.getEventCallbacks() == info.getEventCallbacks())
        {
          // Removes at most one entry. The break also matters because loopMax was fixed before the
          // list shrank, and continuing could read past the new end.
          InstancesQue.remove(i);
          break;
        }
      }
      return;
    }
    else
    {
      // Other physical names throw, matching getInstance.
      throw new IllegalArgumentException();
    }
  }
}
