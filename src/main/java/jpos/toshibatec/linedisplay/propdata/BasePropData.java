/*
 * Holds the property values shared by the line display and motion sensor services as plain fields
 * behind getter and setter pairs, storing each value as given with no checking or conversion. Two
 * bulk resets write many fields at once: primitive puts every field of the class back to an
 * unopened baseline (empty strings, -1 for the version and several counters, state JPOS_S_CLOSED),
 * while init resets only the run-time fields to an opened, idle state. Subclasses such as
 * LineDisplayPropData override both resets and chain to these through super.
 */
package jpos.toshibatec.linedisplay.propdata;

import jpos.JposConst;
import jpos.KeylockConst;

/**
 * 共通（LineDisplay/MotionSesor）のプロパティを保持するPropertyData基底クラス。
 * <p>
 * 共通(LineDisplay/MotionSesorインターフェース)のプロパティを保持する。
 * <p>
 * @see LineDisplayPropData
 * @see MotionSensorPropData
 */
class BasePropData
  implements JposConst, KeylockConst
{
    //各プロパティに対するアクセッサメソッドを定義するクラス
    //注意１：リスナからのみアクセスする場合、排他派制御をかけること
    //注意２：デフォルトクラスとする（リスナ、プロパティクラスからのみアクセス可能）

   //Protected
    private String deviceServiceDescription;
    /**
     * primitive sets this to -1 and init leaves it alone, so a version stored after primitive
     * survives any number of init calls.
     */
    private int deviceServiceVersion;

    //Public
    private String physicalDeviceDescription;
    /**
     * This field, the description fields and the cap* flags below are cleared only by primitive;
     * init keeps whatever was stored before it.
     */
    private String physicalDeviceName;
    private boolean autoDisable;
    private boolean capCompareFirmwareVersion;
    /**
     * Holds a JPOS_PR_* value; primitive stores JPOS_PR_NONE and init leaves it unchanged.
     */
    private int capPowerReporting;
    private boolean capStatisticsReporting;
    private boolean capUpdateFirmware;
    private boolean capUpdateStatistics;
    /**
     * Emptied only by primitive, so the last health text remains readable after init.
     */
    private String checkHealthText;
    private boolean claimed;
    /**
     * init stores 0 here, while primitive stores -1.
     */
    private int dataCount;
    private boolean dataEventEnabled;
    private boolean deviceEnabled;
    private boolean freezeEvents;
    /**
     * Like dataCount, this gets 0 from init and -1 from primitive.
     */
    private int outputID;
    /**
     * init stores JPOS_PN_DISABLED, whereas primitive stores -1 rather than a JPOS_PN_* constant.
     */
    private int powerNotify;
    /**
     * init stores JPOS_PS_UNKNOWN, whereas primitive stores -1.
     */
    private int powerState;
    /**
     * Moves between JPOS_S_CLOSED, written by primitive, and JPOS_S_IDLE, written by init.
     */
    private int state;

    //コストラクタ
    public BasePropData()
    {
    }

    //オーバーライドメソッド
    public void init()
    {
        //Public/Protected property initialization
        //プロパティクラスにまで伝わる
        setAutoDisable(false);
        // Only run-time flags and counters are reset here; descriptions, version, capability flags
        // and checkHealthText set earlier are kept as they are.
        setClaimed(false);
        setDataCount(0);
        setDataEventEnabled(false);
        setDeviceEnabled(false);
        setFreezeEvents(false);
        setOutputID(0);
        // Power fields go back to notifications off and an unknown power state, not to the -1 that
        // primitive writes.
        setPowerNotify(JPOS_PN_DISABLED);
        setPowerState(JPOS_PS_UNKNOWN);
        // The state ends as idle here, while primitive leaves it closed.
        setState(JPOS_S_IDLE);
    }

    //オーバーライドメソッド
    public void primitive()
    {
        //Public/Protected property initialization
        //プロパティクラスにまで伝わる
        setDeviceServiceDescription("");
        // Unlike init, primitive writes all twenty fields of this class; the version, dataCount,
        // outputID, powerNotify and powerState receive -1 instead of a zero or a constant.
        setDeviceServiceVersion(-1);
        setPhysicalDeviceDescription("");
        setPhysicalDeviceName("");
        setAutoDisable(false);
        setCapCompareFirmwareVersion(false);
        setCapPowerReporting(JPOS_PR_NONE);
        setCapStatisticsReporting(false);
        setCapUpdateFirmware(false);
        setCapUpdateStatistics(false);
        // Strings are reset to empty rather than null, so getters return a non-null value after
        // primitive unless a setter later stores null.
        setCheckHealthText("");
        setClaimed(false);
        setDataCount(-1);
        setDataEventEnabled(false);
        setDeviceEnabled(false);
        setFreezeEvents(false);
        setOutputID(-1);
        setPowerNotify(-1);
        setPowerState(-1);
        // JPOS_S_CLOSED marks the unopened baseline; a later init call moves it to JPOS_S_IDLE.
        setState(JPOS_S_CLOSED);
    }

    //以下、Protected

  /**
   * デバイスサービスの詳細を解説する読み込みプロパティ。
   */
    public String getDeviceServiceDescription()
    {
        return deviceServiceDescription;
    }
    public void setDeviceServiceDescription(String v)
    {
        // Like every setter here, this stores the argument as given, without a null check; a null
        // stays until primitive writes an empty string.
        this.deviceServiceDescription = v;
    }

  /**
   * デバイスサービスインスタンスで動作するバージョンの詳細を表す読み込みプロパティ
   */
    public int getDeviceServiceVersion()
    {
        return deviceServiceVersion;
    }
    public void setDeviceServiceVersion(int v)
    {
        this.deviceServiceVersion = v;
    }


  //以下、Public
  /**
   * 物理デバイスの詳細を解説する読み込みプロパティ。
   */
    public String getPhysicalDeviceDescription()
    {
        return physicalDeviceDescription;
    }
    public void setPhysicalDeviceDescription(String v)
    {
        this.physicalDeviceDescription = v;
    }

  /**
   * 物理デバイスの名前を通知する読み込みプロパティ。
   */
    public String getPhysicalDeviceName()
    {
        return physicalDeviceName;
    }
    public void setPhysicalDeviceName(String v)
    {
        this.physicalDeviceName = v;
    }

  /**
   * デバイスミュートの自動化機能を読み書きするプロパティ。
   */
    public boolean getAutoDisable()
    {
        return autoDisable;
    }
    public void setAutoDisable(boolean v)
    {
        this.autoDisable = v;
    }

  /**
   * ファームウェアのバージョン比較の機能を読み取るプロパティ。
   */
    public boolean getCapCompareFirmwareVersion()
    {
        return capCompareFirmwareVersion;
    }
    public void setCapCompareFirmwareVersion(boolean v)
    {
        this.capCompareFirmwareVersion = v;
    }

  /**
   * パワーイベントを生成するデバイスの機能を表す読み込みプロパティ。
   * <p>
   * <table border="3" cellspacing="1" width="100%">
   * <tr align="left">
   * <td>値</td>
   * <td>意味</td>
   * </tr>
   * <tr>
   * <td>JPOS_PR_NONE</td>
   * <td>パワーイベントを生成できない</td>
   * </tr>
   * <tr>
   * <td>JPOS_PR_STANDARD</td>
   * <td>PowerStateがJPOS_PS_OFFLINEの時、パワーイベントを生成できる</td>
   * </tr>
   * <tr>
   * <td>JPOS_PR_ADVANCED</td>
   * <td>PowerStateがJPOS_PS_OFFLINE以外の時、パワーイベントを生成できる</td>
   * </tr>
   * </table>
   * @return 現在の機能の値
   */
    public int getCapPowerReporting()
    {
        return capPowerReporting;
    }
    public void setCapPowerReporting(int v)
    {
        this.capPowerReporting = v;
    }

  /**
   * デバイスドライバの統計を報告する機能を読み取るプロパティ。
   * @return true:できる、false:できない
   */
    public boolean getCapStatisticsReporting()
    {
        return capStatisticsReporting;
    }
    public void setCapStatisticsReporting(boolean v)
    {
        this.capStatisticsReporting = v;
    }

  /**
   * デバイスにファームウェアをアップデートする機能を読み取るプロパティ。
   */
    public boolean getCapUpdateFirmware()
    {
        return capUpdateFirmware;
    }
    public void setCapUpdateFirmware(boolean v)
    {
        this.capUpdateFirmware = v;
    }

  /**
   * デバイスの統計をアップデートする機能を読み取るプロパティ。
   * @return true:できる、false:できない
   */
    public boolean getCapUpdateStatistics()
    {
        return capUpdateStatistics;
    }
    public void setCapUpdateStatistics(boolean v)
    {
        this.capUpdateStatistics = v;
    }

  /**
   * デバイスのヘルスをチェックするときに、デバイスから戻された情報を読み取るプロパティ。
   */
    public String getCheckHealthText()
    {
        return checkHealthText;
    }
    public void setCheckHealthText(String v)
    {
        this.checkHealthText = v;
    }

  /**
   * 排他セマフォの状態を表す読み取り専用プロパティ。
   * <p>
   * オープン・クローズとクレーム・リリースの違いを確認すること。
   */
    public boolean getClaimed()
    {
        return claimed;
    }
    public void setClaimed(boolean v)
    {
        // Both resets store false here, so either one clears the recorded claim flag.
        this.claimed = v;
    }

  /**
   * 現在の入出力オブジェクトに保存されたイベントの数を表す読み込みプロパティ。
   */
    public int getDataCount()
    {
        return dataCount;
    }
    public void setDataCount(int v)
    {
        this.dataCount = v;
    }

  /**
   * 入力データイベントを制御する読み書きプロパティ。
   */
    public boolean getDataEventEnabled()
    {
        return dataEventEnabled;
    }
    public void setDataEventEnabled(boolean v)
    {
        this.dataEventEnabled = v;
    }

  /**
   * デバイスを有効および無効にするプロパティ。
   * <p>
   * ソフトウェアのデバイスイネーブルを表し、デバイス本体の電源状態とは
   * 異なるので注意。
   */
    public boolean getDeviceEnabled()
    {
        return deviceEnabled;
    }
    public void setDeviceEnabled(boolean v)
    {
        // Both init and primitive store false, so the software enable flag is off after either
        // reset.
        this.deviceEnabled = v;
    }

  /**
   * フリーズイベントの状態を制御する読み書きプロパティ。
   */
    public boolean getFreezeEvents()
    {
        return freezeEvents;
    }
    public void setFreezeEvents(boolean v)
    {
        // Both resets store false.
        this.freezeEvents = v;
    }

  /**
   * 一意に識別された出力IDの読み取り専用プロパティ。
   * <p>
   * イベントキューの出力完了イベントが処理される前に、この値が更新される
   * 可能性があるので注意。
   */
    public int getOutputID()
    {
        return outputID;
    }
    public void setOutputID(int v)
    {
        this.outputID = v;
    }

  /**
   * <b>getPowerNotify()</b>や<b>setPowerNotify()</b>メソッドで使用できる定数は、次の通り。
   * <table border="3" cellspacing="1" width="80%">
   * <tr align="left">
   * <td>値 </td>
   * <td>Description</td>
   * </tr>
   * <tr>
   * <td>JPOS_PN_ENABLED</td>
   * <td>UniJposDevCat Serviceは、ハードウェアデバイス、電源とジャンパのステータスの電源状態を
   * 報告するか、管理する</td>
   * </tr>
   * <tr>
   * <td>JPOS_PN_DISABLED</td>
   * <td>UniJposDevCat Serviceは、電源状態を報告しない</td>
   * </tr>
   * </table>
   *<P>
   * デフォルトは JPOS_PN_DISABLED。
   */
    public int getPowerNotify()
    {
        return powerNotify;
    }
    public void setPowerNotify(int v)
    {
        // Stored without checking that the value is one of the JPOS_PN_* constants.
        this.powerNotify = v;
    }

  /**
   * <b>getPowerState()</b>のメソッドの結果の値は、以下の表の様になる。
   * <table border="3" cellspacing="1" width="80%">
   * <tr align="left">
   * <td>値</td>
   * <td>Description</td>
   * </tr>
   * <tr>
   * <td>JPOS_PS_UNKNOWN</td>
   * <td>デバイスの電源状態が不明</td>
   * </tr>
   * <tr>
   * <td>JPOS_PS_ONLINE</td>
   * <td>外部と電源をつながる状態</td>
   * </tr>
   * <tr>
   * <td>JPOS_PS_OFF</td>
   * <td>デバイス形態に影響を与えない外部と接続しない状態</td>
   * </tr>
   * <tr>
   * <td>JPOS_PS_OFFLINE</td>
   * <td>デバイスが電源位置や外部的な問題で、オフラインになる</td>
   * </tr>
   * <tr>
   * <td>JPOS_PS_OFF_OFFLINE</td>
   * <td>PowerStateがJPOS_PS_OFFとJPOS_PS_OFFLINEの両方の状態にある</td>
   * </tr>
   * </table>
   */
    public int getPowerState()
    {
        return powerState;
    }
    public void setPowerState(int v)
    {
        this.powerState = v;
    }

  /**
   * デバイスの状態を返す読み取り専用プロパティ。
   */
    public int getState()
    {
        return state;
    }
    public void setState(int v)
    {
        // No transition rule is applied; any int, including one outside the JPOS_S_* constants, is
        // stored as given.
        this.state = v;
    }

}
