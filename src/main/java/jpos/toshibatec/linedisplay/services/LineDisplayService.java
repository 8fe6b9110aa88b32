/*
 * Implements a JavaPOS LineDisplay device service. The framework first hands it a JposEntry
 * through setJposEntry. open then checks the entry's productName, has createClass build the helper
 * objects (settings, property data, device manager and the rest), and copies the configuration and
 * the device's capabilities into the property data. File settings decide the kanji flag and three
 * static conversion values, which are shared by every instance. Per-instance state holds the LCD
 * character grids and the default window with its thread, both registered under one window number.
 * A failure in open after createClass starts calls deleteClass and leaves the service closed, and
 * deleteInstance closes an open service before it is dropped.
 */
package jpos.toshibatec.linedisplay.services;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.checkhealth.ICheckHealth;
import jpos.toshibatec.linedisplay.checkhealth.LineDisplayCheckHealthFactory;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.device.LineDisplayDeviceFactory;
import jpos.toshibatec.linedisplay.device.OpenDeviceParameter;
import jpos.toshibatec.linedisplay.directIO.IDirectIO;
import jpos.toshibatec.linedisplay.directIO.LineDisplayDirectIOFactory;
import jpos.toshibatec.linedisplay.event.IJavaPOSEventListener;
import jpos.toshibatec.linedisplay.event.JavaPOSEventManager;
import jpos.toshibatec.linedisplay.event.JavaPOSEventThread;
import jpos.toshibatec.linedisplay.event.LineDisplayEventListenerFactory;
import jpos.toshibatec.linedisplay.event.LineDisplayEventManagerFactory;
import jpos.toshibatec.linedisplay.event.LineDisplayEventThreadFactory;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceFactory;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.setting.ISetting;
import jpos.toshibatec.linedisplay.setting.LineDisplaySettingFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as the loader-facing JavaPOSServiceIF and as the LineDisplayService111 entry point at the
 * same time. The implemented constant interfaces let JPOS_S_IDLE, JPOS_E_ILLEGAL and the other
 * codes be used without qualification.
 */
public class LineDisplayService implements
    JavaPOSServiceIF,
    LineDisplayService111,
    JposConst,
    LineDisplayConst,
    LineDisplayServiceConst
{
  /** デバイスサービスの説明 */
  private static final String DS_DESCRIPTION = "TEC JavaPOS LineDisplay Device Service";
  /** デバイスサービスのバージョン */
  private static final int DS_VERSION = 1011008;
  /** デバイス名 */
  String physicalName = "";

  /** ログ */
  private static Log logger = LogFactory.getLog(LineDisplayService.class);
  /** コンフィグファイルからの読み取り内容 */
  protected JposEntry entry = null;
  /** デバイス種別 */
  protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;
  /** ファイルセッティングクラス */
  protected ISetting setting = null;
  /** JavaPOSプロパティの値クラス */
  protected LineDisplayPropData propdata = null;
  /** イベントリスナークラス */
  protected IJavaPOSEventListener eventListener = null;
  /** イベント発行クラス */
  protected JavaPOSEventManager eventMgr = null;
  /** イベント転送スレッドクラス */
  protected JavaPOSEventThread eventThread = null;
  /** ヘルスチェッククラス */
  protected ICheckHealth chkHealth = null;
  /** ダイレクトI/Oクラス */
  protected IDirectIO directIO = null;
  /** デバイス管理クラス */
  protected ILineDisplayDeviceManager deviceMgr = null;
  /** サービスファクトリ */
  protected JavaPOSServiceFactory javaPOSSIF = null;
  /** イベントコールバック */
  protected EventCallbacks eventCallbacks = null;
  /**
   * デバイスサービスのオープン状態<BR>
   * true  = オープンしている<BR>
   * false = オープンしていない<BR>
   */
  private boolean openedFlag = false;
  /** 漢字用フラグ */
  private boolean IsKanjiFlag = false;
  /** LIUST-C10BIフラグ */
  private boolean IsC10LIUFlag = false;
  /** 漢字用格納配列 */
  private String[] KanjiString;
  /** StringConvertionフラグ */
  private static boolean IsStrConvert = false;
  /** Codepage名 */
  private static String CanonicalName = "";
  /** 国コード */
  private static int m_countryCode = 0;
  /** StringConvertion設定値 */
  private static int m_stringConvertion = 0;
  /**
   * Becomes true only at the end of a successful open, together with openedFlag.
   */
  private boolean clearEnableFlag = false;
  /**
   * A successful open always resets this to false, so every open starts with it off.
   */
  private boolean chInteractiveFlag = false;
  /** 電文用ディスクリプター状態保持領域 */
  private char[] currentDescriptor;
  /** LCDの表示データ */
  private char[][] deviceViewData;
  /** LCDのドット表示データ */
  private char[][] deviceDotViewData;
  /** 次に開くサブウィンドウの番号 */
  private int nextWindowNo;
  /** サブウィンドウ格納配列 */
  private Hashtable windows;
  /** カレントウィンドウ */
  private LineDisplayWindow currentWindow;
  /** サブウィンドウスレッド格納配列 */
  private Hashtable windowThreads;
  /** カレントスレッド */
  private WindowThread currentThread;
  /** ウィンドウ共通のオブジェクト */
  protected static Object mutex;
  /**
   * Static, so one value is seen by every instance of the service in the JVM, like mutex.
   */
  protected static BaseControl claimedControl;

  /** 5x7ドットのグリフテーブル */
  private int[] glyphtable_5x7 = new int[32];
  /** 8x16ドットのグリフテーブル */
  private int[] glyphtable_8x16 = new int[32];
  /** 16x16ドットのグリフテーブル */
  private int[] glyphtable_16x16 = new int[16];
  /** 12x24ドットのグリフテーブル */
  private int[] glyphtable_12x24 = new int[32];
  /** 24x24ドットのグリフテーブル */
  private int[] glyphtable_24x24 = new int[16];

  /** 画像テーブル */
  private Hashtable imageTable;
  /** 文字コード変換用バイト書き込みテーブル */
  private static byte[] Codepage_1252 =
    {
      (byte)0xd5, 0x0020, 0x002c, (byte)0x9f, 0x0020, 0x0020, 0x0020, 0x0020,
      0x005e, 0x0020, 0x0020, 0x003c, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, 0x0027, 0x0027, 0x0022, 0x0022, (byte)0xfa, 0x002d, 0x002d,
      0x007e, 0x0020, 0x0020, 0x003e, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, (byte)0xad, (byte)0xbd, (byte)0x9c, (byte)0xcf, (byte)0xbe,
      0x003a, (byte)0xf5, (byte)0xf9, 0x0020, (byte)0xa6, (byte)0xae,
      0x0020, 0x002d, 0x0020, (byte)0xee, (byte)0xf8, (byte)0xf1,
      (byte)0xfd, (byte)0xfc, 0x0027, (byte)0xe6, 0x0020, (byte)0xfa, (byte)0xf7,
      (byte)0xfb, (byte)0xa7, (byte)0xaf, (byte)0xac, (byte)0xab, 0x0020,
      (byte)0xa8, (byte)0xb7, (byte)0xb5, (byte)0xb6, (byte)0xc7, (byte)0x8e,
      (byte)0x8f, (byte)0x92, (byte)0x80, (byte)0xd4, (byte)0x90, (byte)0xd2,
      (byte)0xd3, (byte)0xde, (byte)0xd6, (byte)0xd7, (byte)0xd8, (byte)0xd1,
      (byte)0xa5, (byte)0xe3, (byte)0xe0, (byte)0xe2, (byte)0xe5, (byte)0x99,
      (byte)0x9e, (byte)0x9b, (byte)0xeb, (byte)0xe9, (byte)0xea,
      (byte)0x9a, (byte)0xed, (byte)0xe8, (byte)0xe1, (byte)0x85,
      (byte)0xa0, (byte)0x83, (byte)0xc6, (byte)0x84, (byte)0x86,
      (byte)0x91, (byte)0x87, (byte)0x8a, (byte)0x82, (byte)0x88,
      (byte)0x89, (byte)0x8d, (byte)0xa1, (byte)0x8c, (byte)0x8b,
      (byte)0xd0, (byte)0xa4, (byte)0x95, (byte)0xa2, (byte)0x93,
      (byte)0xe5, (byte)0x94, (byte)0xf6, (byte)0x9b, (byte)0x97,
      (byte)0xa3, (byte)0x96, (byte)0x81, (byte)0xec, (byte)0xe8,
      (byte)0x98
    };
  /** 文字コード変換用バイト書き込みテーブル */
  private static byte[] Codepage_1250 =
    {
      0x0020, 0x0020, (byte)0xef, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, 0x0020, (byte)0xe6, 0x003c, (byte)0x97, (byte)0x9b, (byte)0xa6, (byte)0x8d,
      0x0020, 0x0027, 0x0027, (byte)0xf1, (byte)0xf1, (byte)0xfa, 0x002d, 0x002d,
      0x0020, 0x0020, (byte)0xe7, 0x003e, (byte)0x98, (byte)0x9c, (byte)0xa7, (byte)0xab,
      0x0020, (byte)0xf4, (byte)0xf3, (byte)0x9d, (byte)0xcf, (byte)0xa4, 0x007c, (byte)0xf5,
      (byte)0xf9, 0x0020, (byte)0xb8, (byte)0xae, 0x0020, 0x002d, 0x0020, (byte)0xbd,
      (byte)0xf8, 0x0020, (byte)0xf2, (byte)0x88, 0x0027, 0x0075, 0x0020, (byte)0xfa,
      (byte)0xf7, (byte)0xa5, (byte)0xad, (byte)0xaf, (byte)0x97, (byte)0xf1, (byte)0x96, (byte)0xbe,
      (byte)0xe8, (byte)0xb5, (byte)0xb6, (byte)0xc6, (byte)0x8e, (byte)0x91, (byte)0x8f, (byte)0x80,
      (byte)0xac, (byte)0x90, (byte)0xa8, (byte)0xd3, (byte)0xb7, (byte)0xd6, (byte)0xd7, (byte)0xd2,
      (byte)0xd1, (byte)0xe3, (byte)0xd5, (byte)0xe0, (byte)0xe2, (byte)0x8a, (byte)0x99, (byte)0x9e,
      (byte)0xfc, (byte)0xde, (byte)0xe9, (byte)0xeb, (byte)0x9a, (byte)0xed, (byte)0xdd, (byte)0xe1,
      (byte)0xea, (byte)0xa0, (byte)0x83, (byte)0xc7, (byte)0x84, (byte)0x92, (byte)0x86, (byte)0x87,
      (byte)0x9f, (byte)0x82, (byte)0xa9, (byte)0x89, (byte)0xd8, (byte)0xa1, (byte)0x8c, (byte)0xd4,
      (byte)0xd0, (byte)0xe4, (byte)0xe5, (byte)0xa2, (byte)0x93, (byte)0x8b, (byte)0x94, (byte)0xf6,
      (byte)0xfd, (byte)0x85, (byte)0xa3, (byte)0xfb, (byte)0x81, (byte)0xec, (byte)0xee, (byte)0xfa
    };
  /** 文字コード変換用Char型配列容器 */
  private static char[][] Unicode1252_1250 =
    {
      {'\u20ac', 0x80}, {'\u201a', 0x82}, {'\u0192', 0x83},
      {'\u201e', 0x84}, {'\u2026', 0x85}, {'\u2020', 0x86},
      {'\u2021', 0x87}, {'\u02c6', 0x88}, {'\u2030', 0x89},
      {'\u0160', 0x8a}, {'\u2039', 0x8b}, {'\u0152', 0x8c},
      {'\u017d', 0x8e}, {'\u2018', 0x91}, {'\u2019', 0x92},
      {'\u201c', 0x93}, {'\u201d', 0x94}, {'\u2022', 0x95},
      {'\u2013', 0x96}, {'\u2014', 0x97}, {'\u02dc', 0x98},
      {'\u2122', 0x99}, {'\u0161', 0x9a}, {'\u203a', 0x9b},
      {'\u0153', 0x9c}, {'\u017e', 0x9e}, {'\u0178', 0x9f},
      {'\u015a', 0x8c}, {'\u0164', 0x8d}, {'\u0179', 0x8f},
      {'\u015b', 0x9c}, {'\u0165', 0x9d}, {'\u017a', 0x9f},
      {'\u02c7', 0xa1}, {'\u02d8', 0xa2}, {'\u0141', 0xa3},
      {'\u0104', 0xa5}, {'\u015e', 0xaa}, {'\u017b', 0xaf},
      {'\u02db', 0xb2}, {'\u0142', 0xb3}, {'\u0105', 0xb9},
      {'\u015f', 0xba}, {'\u013d', 0xbc}, {'\u02dd', 0xbd},
      {'\u013e', 0xbe}, {'\u017c', 0xbf}, {'\u0110', 0xd0},
      {'\u0143', 0xd1}, {'\u0147', 0xd2}, {'\u0150', 0xd5},
      {'\u0158', 0xd8}, {'\u016e', 0xd9}, {'\u0170', 0xdb},
      {'\u0162', 0xde}, {'\u0155', 0xe0}, {'\u0103', 0xe3},
      {'\u013a', 0xe5}, {'\u0107', 0xe6}, {'\u010d', 0xe8},
      {'\u0119', 0xea}, {'\u011b', 0xec}, {'\u010f', 0xef},
      {'\u0111', 0xf0}, {'\u0144', 0xf1}, {'\u0148', 0xf2},
      {'\u0151', 0xf5}, {'\u0159', 0xf8}, {'\u016f', 0xf9},
      {'\u0171', 0xfb}, {'\u0163', 0xfe}, {'\u02d9', 0xff},
      {'\ufffd', 0x20}
    };
  /** 文字コード変換用バイト書き込みテーブル */
  private static byte[] Codepage_ISO_8859_5 =
    {
      0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
      0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0053, 0x0049, 0x0020,
      0x004a, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
      (byte)0x80, (byte)0x81, (byte)0x82, (byte)0x83, (byte)0x84, (byte)0x85, (byte)0x86, (byte)0x87,
      (byte)0x88, (byte)0x89, (byte)0x8a, (byte)0x8b, (byte)0x8c, (byte)0x8d, (byte)0x8e, (byte)0x8f,
      (byte)0x90, (byte)0x91, (byte)0x92, (byte)0x93, (byte)0x94, (byte)0x95, (byte)0x96, (byte)0x97,
      (byte)0x98, (byte)0x99, (byte)0x9a, (byte)0x9b, (byte)0x9c, (byte)0x9d, (byte)0x9e, (byte)0x9f,
      (byte)0xa0, (byte)0xa1, (byte)0xa2, (byte)0xa3, (byte)0xa4, (byte)0xa5, (byte)0xa6, (byte)0xa7,
      (byte)0xa8, (byte)0xa9, (byte)0xaa, (byte)0xab, (byte)0xac, (byte)0xad, (byte)0xae, (byte)0xaf,
      (byte)0xe0, (byte)0xe1, (byte)0xe2, (byte)0xe3, (byte)0xe4, (byte)0xe5, (byte)0xe6, (byte)0xe7,
      (byte)0xe8, (byte)0xe9, (byte)0xea, (byte)0xeb, (byte)0xec, (byte)0xed, (byte)0xee, (byte)0xef,
      (byte)0xfc, 0x0020, 0x0020, 0x0020, 0x0020, 0x0073, 0x0069, 0x0020,
      0x006a, 0x0020, 0x0020, 0x0020, 0x0020, (byte)0xad, (byte)0xfe, (byte)0xff
    };
  /** 文字コード変換用Char型配列容器 */
  private static char[][] ISO_8859_5 =
    {
      {'\u0401', 0xa1}, {'\u0402', 0xa2}, {'\u0403', 0xa3},
      {'\u0404', 0xa4}, {'\u0405', 0xa5}, {'\u0406', 0xa6},
      {'\u0407', 0xa7}, {'\u0408', 0xa8}, {'\u0409', 0xa9},
      {'\u040a', 0xaa}, {'\u040b', 0xab}, {'\u040c', 0xac},
      {'\u040e', 0xae}, {'\u040f', 0xaf}, {'\u0410', 0xb0},
      {'\u0411', 0xb1}, {'\u0412', 0xb2}, {'\u0413', 0xb3},
      {'\u0414', 0xb4}, {'\u0415', 0xb5}, {'\u0416', 0xb6},
      {'\u0417', 0xb7}, {'\u0418', 0xb8}, {'\u0419', 0xb9},
      {'\u041a', 0xba}, {'\u041b', 0xbb}, {'\u041c', 0xbc},
      {'\u041d', 0xbd}, {'\u041e', 0xbe}, {'\u041f', 0xbf},
      {'\u0420', 0xc0}, {'\u0421', 0xc1}, {'\u0422', 0xc2},
      {'\u0423', 0xc3}, {'\u0424', 0xc4}, {'\u0425', 0xc5},
      {'\u0426', 0xc6}, {'\u0427', 0xc7}, {'\u0428', 0xc8},
      {'\u0429', 0xc9}, {'\u042a', 0xca}, {'\u042b', 0xcb},
      {'\u042c', 0xcc}, {'\u042d', 0xcd}, {'\u042e', 0xce},
      {'\u042f', 0xcf}, {'\u0430', 0xd0}, {'\u0431', 0xd1},
      {'\u0432', 0xd2}, {'\u0433', 0xd3}, {'\u0434', 0xd4},
      {'\u0435', 0xd5}, {'\u0436', 0xd6}, {'\u0437', 0xd7},
      {'\u0438', 0xd8}, {'\u0439', 0xd9}, {'\u043a', 0xda},
      {'\u043b', 0xdb}, {'\u043c', 0xdc}, {'\u043d', 0xdd},
      {'\u043e', 0xde}, {'\u043f', 0xdf}, {'\u0440', 0xe0},
      {'\u0441', 0xe1}, {'\u0442', 0xe2}, {'\u0443', 0xe3},
      {'\u0444', 0xe4}, {'\u0445', 0xe5}, {'\u0446', 0xe6},
      {'\u0447', 0xe7}, {'\u0448', 0xe8}, {'\u0449', 0xe9},
      {'\u044a', 0xea}, {'\u044b', 0xeb}, {'\u044c', 0xec},
      {'\u044d', 0xed}, {'\u044e', 0xee}, {'\u044f', 0xef},
      {'\u2116', 0xf0}, {'\u0451', 0xf1}, {'\u0452', 0xf2},
      {'\u0453', 0xf3}, {'\u0454', 0xf4}, {'\u0455', 0xf5},
      {'\u0456', 0xf6}, {'\u0457', 0xf7}, {'\u0458', 0xf8},
      {'\u0459', 0xf9}, {'\u045a', 0xfa}, {'\u045b', 0xfb},
      {'\u045c', 0xfc}, {'\u045e', 0xfe}, {'\u045f', 0xff},
      {'\ufffd', 0x20}};

  /**
   * コンストラクタ
   */
  public LineDisplayService()
  {
    // mutex is static, so only the first instance to be constructed creates it. Every later
    // instance reuses that same lock object.
    if (LineDisplayService.mutex == null)
    {
      // Created lazily here, not at declaration, so the shared object is built once and kept
      // across later constructions.
      LineDisplayService.mutex = new Object();
    }
  }

  /**
   * デバイスサービスのインスタンスを削除します。
   * @exception JposException クローズ処理中にエラーが発生しました。 <BR>
   *            デバイスサービスのインスタンスは削除されません。<BR>
   */
  public void deleteInstance() throws JposException
  {
    // close is only called while the service is open, so deleting an instance that was never
    // opened does no device work.
    if (openedFlag)
    {
      // If close throws, the exception propagates and the next line is skipped. openedFlag then
      // keeps its current value and the instance is not deleted, as the Javadoc states.
      close();
    }
    // Reached on both paths. For a service that was never opened it just confirms the closed
    // state.
    openedFlag = false;
  }

  /**
   * JposEntry オブジェクトを、JavaPOS サービスの実装に設定します。
   * @param entry 取り付けられた JposEntry オブジェクトを表す実装バインディング
   */
  public void setJposEntry(JposEntry entry)
  {
    // open reads productName from this entry without a null check and outside any try. This method
    // must therefore be called before open, or open fails with an unchecked exception instead of a
    // JposException.
    this.entry = entry;
  }

  /**
   * 物理デバイスとの通信を開始します。
   * @param logicalName 論理デバイス名
   * @param eventCallbacks イベントコールバック
   * @exception JposException オープン処理中にエラーが発生しました。<BR>
   *                          すでにオープンされています。　：JPOS_E_ILLEGAL<BR>
   *                          物理デバイス名にエラーがあります。　：JPOS_E_NOEXIST<BR>
   *                          クラスオブジェクトの生成でエラーが発生しました。　：JPOS_E_NOEXIST<BR>
   *                          内部エラーが発生しました。　：JPOS_E_ILLEGAL<BR>
   */
  public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException
  {
    // DS_VERSION appears in every open log line, so log traces show which service build handled
    // the device.
    logger.info(">>> open(logicalName=" + logicalName + ")(version=" + DS_VERSION + ")");
    // すでにオープンしていないかチェック
    if (openedFlag)
    {
      // A second open on the same instance is refused before anything is touched. The objects and
      // windows from the first open stay as they are.
      logger.error("<<< open(logicalName=" + logicalName + ")(version=" + DS_VERSION
          + ")[JPOS_E_ILLEGAL] : already open.");
      // JPOS_E_ILLEGAL signals a call in the wrong state, unlike the JPOS_E_NOEXIST used below for
      // configuration problems.
      JposException ex = new JposException(JPOS_E_ILLEGAL, "already open.");
      // Nothing has been allocated yet at this point, so no deleteClass cleanup is needed before
      // throwing.
      throw ex;
    }
    // 物理デバイスのプロパティを取得
    physicalName = (String) this.entry.getPropertyValue("productName");
    // The productName from the config entry must be one that LineDisplayServiceDiscernment
    // recognises. Otherwise open stops here, before any helper object is created.
    if (!(LineDisplayServiceDiscernment.checkDeviceName(physicalName)))
    {
      // physicalName has already been assigned above, so it stays set to the rejected name after
      // this failure.
      logger.error("<<< open(logicalName=" + logicalName + ")(version=" + DS_VERSION + ")(physicalName=" + physicalName
          + ")[JPOS_E_NOEXIST] : physicalName error. confirm whether physicalName is not wrong.");
      // The message asks the caller to check the configured name, because this case comes from the
      // entry, not from the device.
      JposException ex = new JposException(JPOS_E_NOEXIST,
          "physicalName error. confirm whether physicalName is not wrong.");
      // Thrown outside the try blocks, so deleteClass is not run. Nothing has been created yet.
      throw ex;
    }
    // createClass builds, from physicalName, the objects the rest of open uses: setting, propdata,
    // deviceMgr and others. Any exception it throws, checked or not, is turned into
    // JPOS_E_NOEXIST.
    try
    {
      // デバイス種別からサービスファクトリクラスによりクラスオブジェクトの生成
      createClass(physicalName, eventCallbacks);
    }
    catch (Exception e)
    {
      // 生成済のオブジェクトを削除
      deleteClass();
      // This log line does not pass the caught exception. Only the fixed message reaches the log
      // and the caller.
      logger.error("<<< open(logicalName=" + logicalName + ")(version=" + DS_VERSION + ")(physicalName=" + physicalName
          + ")[JPOS_E_NOEXIST] : CreateClass() error.");
      // The original exception is not attached here, unlike the internal-error path below, which
      // passes e as the cause.
      JposException ex = new JposException(JPOS_E_NOEXIST, "CreateClass() error.");
      // deleteClass has already run, so objects created partway through createClass are discarded
      // before the failure is reported.
      throw ex;
    }
    // Every step from here to openedFlag = true shares one catch. A NumberFormatException from a
    // non-numeric countryCode or StringConvertion, or a null returned by a getter, ends up as
    // JPOS_E_ILLEGAL "internal error".
    try
    {
      // ファイルから読み込んだ各値をデバイスプロパティに設定
      logger.info(">>> open(portName=" + setting.getSetting("portName") + ")");
      // portName, baudRate, deviceBus and modelName are only logged here. They are not stored by
      // this method.
      logger.info(">>> open(baudRate=" + setting.getSetting("baudRate") + ")");
      // For model WD-111 the countryCode line is left out of the log. The kanji and conversion
      // checks below still read countryCode for every model.
      if(!setting.getSetting("modelName").equals("WD-111"))
      {
        // Only logs the value. The parse happens in the kanji check that follows.
        logger.info(">>> open(countryCode=" + setting.getSetting("countryCode") + ")");
      }
      // Logged for diagnosis only, like portName and baudRate.
      logger.info(">>> open(deviceBus=" + setting.getSetting("deviceBus") + ")");
      // modelName is read several times in open. An exact, case-sensitive match selects the
      // LIUST-C10BI and WD-111 handling.
      logger.info(">>> open(modelName=" + setting.getSetting("modelName") + ")");
      //LIUST-C10か否かのチェック
      if (setting.getSetting("modelName").equals("LIUST-C10BI"))
      {
        // Set only when modelName is exactly LIUST-C10BI.
        IsC10LIUFlag = true;
      }
      else
      {
        // Set explicitly rather than left at its field default, so a later open of another model
        // clears a value left over from an earlier one.
        IsC10LIUFlag = false;
      }
      //countryCodeがNULLかチェック(ブランク処理)
      if (setting.getSetting("countryCode").equals(""))
      {
        // In this branch countryCode is not parsed, so a non-numeric value cannot reach the
        // parseInt below.
        logger.info(">>> open(countryCode Kanji NULL)");
        // Kanji mode needs a countryCode, so this branch always turns it off.
        IsKanjiFlag = false;
      }
      //countryCodeが112の時はKanjiをtrueに,それ以外はfalseにする.
      else if (Integer.parseInt(setting.getSetting("countryCode")) == 112)
      {
        // Example: countryCode "112" parses to 112 and takes this branch. "081" parses to 81 and
        // falls to the else branch.
        logger.info(">>> open(countryCode Kanji set)");
        // Among country codes, only 112 enables kanji mode.
        IsKanjiFlag = true;
      }
      //countryCodeがNULL以外で112以外はfalse.
      else
      {
        // Any numeric countryCode other than 112 ends up here.
        logger.info(">>> open(countryCode Kanji off)");
        // Cleared on every open, like IsC10LIUFlag, so an earlier kanji setting does not carry
        // over.
        IsKanjiFlag = false;
      }
      //StringConvertion/countryCodeがNULLなら変換しない
      if (setting.getSetting("StringConvertion").equals("")
          || setting.getSetting("countryCode").equals(""))
      {
        // Conversion needs both StringConvertion and countryCode. If either is caught by this
        // check, all three static conversion values are reset together.
        logger.info(">>> open(StringConvertion/countryCode NULL)");
        // IsStrConvert, CanonicalName and m_stringConvertion are static. Resetting them here
        // changes them for every instance of the service, not just this one.
        IsStrConvert = false;
        // Cleared here, so no code page name from an earlier open stays in effect.
        CanonicalName = "";
        // 0 is outside the accepted values 1 and 2, so it matches the disabled state set in the
        // other branches.
        m_stringConvertion = 0;
      }
      else
      {
        // Parsed before the range check. A non-numeric value throws here and is reported as the
        // internal error.
        m_stringConvertion = Integer.parseInt(setting.getSetting("StringConvertion"));
        // Only 1 and 2 turn conversion on. For example, StringConvertion 3 or 0 parses fine but
        // lands in this disabled branch.
        if (m_stringConvertion != 1
            && m_stringConvertion != 2)
        {
          // Here m_stringConvertion keeps the parsed out-of-range value, while IsStrConvert is
          // false.
          logger.info(">>> open( StringConvertion false)");
          // Conversion is off even though both settings were present.
          IsStrConvert = false;
          // No code page name is set when conversion is disabled.
          CanonicalName = "";
        }
        else //1,2の時はtrue
        {
          // Either accepted value, 1 or 2, leads here, and m_stringConvertion keeps which one was
          // given.
          logger.info(">>> open( StringConvertion true)");
          // Turned on before the code page name is chosen, so both settings describe the same
          // open.
          IsStrConvert = true;
          // The static name is reset first, so the value from a previous open does not remain when
          // SetCanonicalName is called.
          CanonicalName = "";
          // countryCode is parsed again here. The kanji check above already parsed it, so here it
          // is known to be numeric.
          SetCanonicalName(Integer.parseInt(setting.getSetting("countryCode")));
        }
      }
      // プロパティデータの初期化
      propdata.init();

      // デバイスサービスの説明
      propdata.setDeviceServiceDescription(DS_DESCRIPTION);
      // デバイスサービスのバーション
      propdata.setDeviceServiceVersion(DS_VERSION);
      // 物理デバイスの説明
      propdata.setPhysicalDeviceDescription(deviceMgr.getPhysicalDeviceDescription());
      // 物理デバイスのモデル名
      propdata.setPhysicalDeviceName(deviceMgr.getPhysicalDeviceName());
      // デバイスがパワーレポートを提供しているか
      propdata.setCapPowerReporting(deviceMgr.getCapPowerReporting());
      // デバイスがCompareFirmwareVersion経由でファームのバージョンチェックをサポートしているか
      propdata.setCapCompareFirmwareVersion(deviceMgr.getCapCompareFirmwareVersion());
      // デバイスがUpdateFirmware経由でのファームの更新をサポートしているか
      propdata.setCapUpdateFirmware(deviceMgr.getCapUpdateFirmware());
      // デバイスが統計データのレポートをサポートしているか
      propdata.setCapStatisticsReporting(deviceMgr.getCapStatisticsReporting());
      // デバイスがUpdateStatistics経由で統計データの更新をサポートしているか
      propdata.setCapUpdateStatistics(deviceMgr.getCapUpdateStatistics());
      // デバイスがテキストの点滅をサポートしているか
      propdata.setCapBlink(deviceMgr.getCapBlink());
      // デバイスがビットマップをサポートしているか
      propdata.setCapBitmap(deviceMgr.getCapBitmap());
      // デバイスが点滅のレートのセッティングをサポートしているか
      propdata.setCapBlinkRate(deviceMgr.getCapBlinkRate());
      // デバイスの明るさの設定をサポートしているか
      propdata.setCapBrightness(deviceMgr.getCapBrightness());
      // デバイスのCharacterSetタイプ
      propdata.setCapCharacterSet(deviceMgr.getCapCharacterSet());
      // デバイスのカーソルタイプ
      propdata.setCapCursorType(deviceMgr.getCapCursorType());
      // デバイスがカスタムグリフをサポートしているか
      propdata.setCapCustomGlyph(deviceMgr.getCapCustomGlyph());
      // デバイスの表示可能なディスクリプター数
      propdata.setCapDescriptors(deviceMgr.getCapDescriptors());
      // デバイスが横向きマーキーをサポートしているか
      propdata.setCapHMarquee(deviceMgr.getCapHMarquee());
      // デバイスの中間停止のインターフェースをサポートしているか
      propdata.setCapICharWait(deviceMgr.getCapICharWait());
      // デバイスがCharacterとコードページ間のマッピングをサポートしているか
      propdata.setCapMapCharacterSet(deviceMgr.getCapMapCharacterSet());
      // デバイスが画面の内容の読み取りをサポートしているか
      propdata.setCapReadBack(deviceMgr.getCapReadBack());
      // デバイスが反転属性をサポートしているか
      propdata.setCapReverse(deviceMgr.getCapReverse());
      // デバイスが“ScreenMode”をサポートしているか
      propdata.setCapScreenMode(deviceMgr.getCapScreenMode());
      // デバイスが縦向きマーキーをサポートしているか
      propdata.setCapVMarquee(deviceMgr.getCapVMarquee());
      // デバイスの点滅率
      propdata.setBlinkRate(deviceMgr.getBlinkRate());
      // デバイスのCharacterSet設定
      propdata.setCharacterSet(deviceMgr.getCharacterSet());
      // デバイスがサポートしているCharacterSet
      propdata.setCharacterSetList(deviceMgr.getCharacterSetList());
      // デバイスのカラム数
      propdata.setColumns(deviceMgr.getColumns());
      // デバイスのカスタムグリフリスト
      propdata.setCustomGlyphList(deviceMgr.getCustomGlyphList());
      // デバイスの明るさ
      propdata.setDeviceBrightness(deviceMgr.getDeviceBrightness());
      // 物理的におけるカラム数
      propdata.setDeviceColumns(deviceMgr.getDeviceColumns());
      // デバイスのディスクリプター数
      propdata.setDeviceDescriptors(deviceMgr.getDeviceDescriptors());
      // 物理的におけるデバイスの行数
      propdata.setDeviceRows(deviceMgr.getDeviceRows());
      // デバイスのウィンドウ数
      propdata.setDeviceWindows(deviceMgr.getDeviceWindows());
      // グリフの高さ
      propdata.setGlyphHeight(deviceMgr.getGlyphHeight());
      // グリフの幅
      propdata.setGlyphWidth(deviceMgr.getGlyphWidth());
      // キャラクタセットのマッピング
      propdata.setMapCharacterSet(deviceMgr.getMapCharacterSet());
      // デバイスのX座標の最大値
      propdata.setMaximumX(deviceMgr.getMaximumX());
      // デバイスのY座標の最大値
      propdata.setMaximumY(deviceMgr.getMaximumY());
      // デバイスの行数
      propdata.setRows(deviceMgr.getRows());
      // デバイスのColumns/RowsのScreenModeプロパティ
      propdata.setScreenMode(deviceMgr.getScreenMode());
      // デバイスがサポートしているScreenModeのプロパティリスト
      propdata.setScreenModeList(deviceMgr.getScreenModeList());
      // デバイスの状態をJPOS_S_IDLEに変更する
      propdata.setState(JPOS_S_IDLE);
      // イベントコールバッククラス
      this.eventCallbacks = eventCallbacks;
      // LCDの表示状態の保持領域
      currentDescriptor = new char[propdata.getDeviceDescriptors()];
      // The character grid is sized from the physical row and column counts. For example, a
      // display reporting 2 rows and 20 columns gets a 2 by 20 array.
      deviceViewData = new char[propdata.getDeviceRows()][propdata.getDeviceColumns()];
      // Only model WD-111 gets the second grid. For other models deviceDotViewData keeps its field
      // default of null.
      if(setting.getSetting("modelName").equals("WD-111"))
      {
          // Same dimensions as deviceViewData: one entry per physical character cell.
          deviceDotViewData = new char[propdata.getDeviceRows()][propdata.getDeviceColumns()];
      }
      // サブウィンドウの生成
      // defaultのウィンドウ生成
      // LCD領域すべてをカバーするウィンドウ
      currentWindow = new LineDisplayWindow(
          0,
          0,
          propdata.getDeviceRows(),
          propdata.getDeviceColumns(),
          propdata.getDeviceRows(),
          propdata.getDeviceColumns(),
          0,
          propdata);
      // 初期ウィンドウのJavaPOSPropertyを設定
      //initializeJavaPOSPropertiesの返り値を受けるようにする.
      propdata = currentWindow.initializeJavaPOSProperties(propdata);

      // The default window is stored under nextWindowNo. The same number becomes CurrentWindow and
      // the windowThreads key, so the window, its property and its thread stay matched by one key.
      windows.put(new Integer(nextWindowNo), currentWindow);
      // ディフォルトウィンドウの設定.
      propdata.setCurrentWindow(nextWindowNo);

      // サブウィンドウに対応したスレッドを作成
      WindowThread thread = new WindowThread(currentWindow);
      // The thread made for the default window becomes the current thread, alongside
      // currentWindow.
      currentThread = thread;
      // Registered under the same number as the window in the windows table.
      windowThreads.put(new Integer(nextWindowNo), thread);

      // ウィンドウ要素のインクリメント
      nextWindowNo++;
      // Set together with chInteractiveFlag just before openedFlag. A failure earlier in this try
      // leaves both flags at their previous values.
      clearEnableFlag = true;
      // Always false after a successful open.
      chInteractiveFlag = false;
      // オープンフラグを有効にする
      openedFlag = true;
    }
    catch (Exception e)
    {
      // Any failure after createClass succeeded, including parsing and property copying, discards
      // the created objects. openedFlag is still false, because it is only set as the last
      // statement of the try.
      deleteClass();
      // Unlike the createClass failure path, this log call passes the exception, so its stack
      // trace is recorded.
      logger.error("<<< open(logicalName=" + logicalName + ")(version=" + DS_VERSION + ")(physicalName=" + physicalName
          + ")[JPOS_E_ILLEGAL] : internal error.", e);
      // The cause is chained into the JposException, so the caller can inspect the underlying
      // exception.
      JposException ex = new JposException(JPOS_E_ILLEGAL, "internal error.", e);
      // The caller sees JPOS_E_ILLEGAL. The service stays closed, and open can be tried again.
      throw ex;
    }
    // Reached only when both try blocks complete. At this point openedFlag is true and propdata is
    // in state JPOS_S_IDLE.
    logger.info("<<< open(logicalName=" + logicalName + ")(version=" + DS_VERSION + ")(physicalName=" + physicalName
        + ") [successful]");
  }

	public void claim(int timeout) throws JposException
	{
		logger.info(">>> claim( timeout="+timeout+")");
		
		// Check service if is not open.
		if (propdata.getState() == JPOS_S_CLOSED) {
			logger.error("<<< claim(timeout=" + timeout + ")"
					+ "[JPOS_E_ILLEGAL] : error. Service is not open.");
			throw new JposException(JPOS_E_ILLEGAL, "error. Service is not open.");
		}

		if (chInteractiveFlag) {
			logger.error("<<< claim(timeout=" + timeout + ")"
					+ "[JPOS_E_ILLEGAL] : this method is impossible to be executed when CheckHealth Interactive running.");
			throw new JposException(JPOS_E_ILLEGAL, "this method is impossible to be executed when CheckHealth Interactive running.");
		}

		// A second claim returns without reopening the device or restarting threads.
		if(propdata.getClaimed())
		{
			logger.info("<<< claim(timeout=" + timeout+ ") [already claimed]");
			return;
		}

		long startTime;
		long waitTime;
		long laps;
		synchronized (mutex) {
			startTime = System.currentTimeMillis();
			try {
				// The inter-thread mutex is taken before the timeout is checked, so the time spent
				// waiting for it is subtracted from the timeout below.
				this.getThreadMutex(timeout);
			} catch (JposException e) {
				logger.error("<<< claim(timeout=" + timeout + ")[" + e.getErrorCode() +
						"]" + e.getMessage());
				throw e;
			}

			// Any timeout below JPOS_FOREVER is rejected.
			if (timeout < JPOS_FOREVER) {
				// Illegal timeout value
				logger.error("<<< claim(timeout=" + timeout + ")" +
						"[JPOS_E_ILLEGAL] : illegal timeout value of claim().");
				throw new JposException(JPOS_E_ILLEGAL,
						"illegal timeout value of claim().");

			} else if (timeout == JPOS_FOREVER || timeout == 0) {
				waitTime = timeout;
			} else {
				// For example, timeout 1000 with 300 ms spent waiting for the mutex leaves
				// waitTime 700 for openDevice; with 1000 ms or more spent, the claim times out.
				waitTime = timeout - (laps = (System.currentTimeMillis() - startTime));

				// The time spent waiting for the mutex used up the timeout
				if (waitTime <= 0) {
					logger
							.error("<<< claim(timeout=" + timeout + ")" +
									"[JPOS_E_TIMEOUT] : Device cannot be claimed now. Claim() did the time-out.");
					throw new JposException(JPOS_E_TIMEOUT,
							"Device cannot be claimed now. "
									+ "Claim() did the time-out.");
				}
			}
			boolean opened = false;
			try {
				deviceMgr.openDevice(new OpenDeviceParameter("SerialLineDisplay", (int) waitTime));
				opened = true;
				// The country code is sent only for models other than WD-111. A non-numeric
				// countryCode setting makes parseInt throw, and the catch below reports that as
				// JPOS_E_ILLEGAL.
				if (!setting.getSetting("modelName").equals("WD-111")) {
					m_countryCode = Integer.parseInt(setting
							.getSetting("countryCode"));
					deviceMgr.setCountryCode(m_countryCode);
				}

				// The control is recorded before Claimed becomes true, so claimedControl is set
				// whenever the service reports itself claimed.
				claimedControl = eventCallbacks.getEventSource();
				propdata.setClaimed(true);

				// Start window threads
				Enumeration keys;
				Integer key;
				WindowThread thread;
				keys = windowThreads.keys();
				logger.debug("windowThreads.size()=" + windowThreads.size());
				int i = 0;
				while (keys.hasMoreElements()) {
					key = (Integer) keys.nextElement();
					i++;
					thread = (WindowThread) windowThreads.get(key);
					// Only stopped threads are started, so an entry whose thread is already
					// running is left alone.
					if (thread.thr == null) {
						thread.startThread();
						logger.debug("Window " + thread.getNumber()
								+ " : Thread is start");
					}
				}
			} catch (Exception e) {
				// Any failure while opening or starting threads stops every thread already running,
				// drops the claim and closes a device this claim opened before the error is rethrown.
				claimedControl = null;
				propdata.setClaimed(false);
				Enumeration keys;
				Integer key;
				WindowThread thread;
				keys = windowThreads.keys();
				logger.debug("windowThreads.size()=" + windowThreads.size());
				try {
					while (keys.hasMoreElements()) {
						key = (Integer) keys.nextElement();
						thread = (WindowThread) windowThreads.get(key);
						if (thread.thr != null) {
							// thread Interrupt
							thread.doInterrupt();
							thread.endThread();
							while (true) {
								if (thread.thr == null) {
									break;
								} else {
									Thread.sleep(50);
								}
							}
							logger.debug("release() : Window "
									+ thread.getNumber() + " : Thread is end");

						}
					}
					if (opened) {
						deviceMgr.closeDevice();
					}
				} catch (Exception e1) {
					logger.error("<<< claim(timeout=" + timeout + ")"+
							"[JPOS_E_ILLEGAL] : " + e1.getMessage());
					// If stopping the threads or closing the device fails, that error replaces the
					// original cause.
					throw new JposException(JPOS_E_ILLEGAL, "internal error.", e1);// 106
				}
				logger.error("<<< claim(timeout= " + timeout + ")" +
						"[JPOS_E_ILLEGAL] : " + e.getMessage());
				throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
			}
		}
		logger.info("<<< claim(timeout=" + timeout + ") [successful]");
	}

	public void release() throws JposException
	{
		logger.info(">>> release()");	

		if (chInteractiveFlag) {
			logger.error("<<< release()[JPOS_E_ILLEGAL] : this method is impossible to be executed when CheckHealth Interactive running.");
			throw new JposException(JPOS_E_ILLEGAL, "this method is impossible to be executed when CheckHealth Interactive running.");
		}

		// Releasing an unclaimed service reports JPOS_E_ILLEGAL, not JPOS_E_NOTCLAIMED.
		if(!propdata.getClaimed())
		{
			logger.error("<<< release()[JPOS_E_ILLEGAL] : not claimed!");
			throw new JposException(JPOS_E_ILLEGAL, "not claimed!");
		}

		try {
			// Acquire mutex resource
			synchronized (mutex) {
				if (propdata.getDeviceEnabled() == true) {
					// The device is disabled through the normal setter first, so disabling runs
					// before the threads stop and the device closes.
					this.setDeviceEnabled(false);
					// Set to disable.
					propdata.setDeviceEnabled(false);
					propdata.setClaimed(false);
				}

				// Stop window threads
				Enumeration keys;
				Integer key;
				WindowThread thread;
				keys = windowThreads.keys();
				logger.debug("windowThreads.size()=" + windowThreads.size());
				while (keys.hasMoreElements()) {
					key = (Integer) keys.nextElement();
					thread = (WindowThread) windowThreads.get(key);
					// Same stop-and-wait procedure as in claim: interrupt, end, then poll every 50
					// ms until thr is null.
					if (thread.thr != null) {
						thread.doInterrupt();
						thread.endThread();
						while (true) {
							if (thread.thr == null) {
								break;
							} else {
								Thread.sleep(50);
							}
						}
						logger.debug("release() : Window " + thread.getNumber()
								+ " : Thread is end");
					}
				}
				// close device.
				deviceMgr.closeDevice();
				claimedControl = null;

				// Let go mutex resource
				this.releaseMutex();

				// Set Claimed(false).
				propdata.setClaimed(false);
			}

		}
		catch (Exception e) {
			// Any failure here, including an InterruptedException from the polling sleep, is
			// reported as JPOS_E_ILLEGAL.
			logger.error("<<< release()[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}

		logger.info("<<< release() [successful]");
	}

	public void close() throws JposException
	{
		logger.info(">>> close()");

		try {
			// Already closed.
			if(!openedFlag)
			{
				logger.info("<<< close() successful(already closed).");
				return;
			}

			// Acquire mutex resource
			synchronized (mutex) {
				// Execute release().
				if(propdata.getClaimed())	this.release();

			}
			// primitive propdata
			propdata.primitive();
			// deleteClass also runs on the failure path, but openedFlag stays true there, so a
			// later close tries again.
			deleteClass();
			eventCallbacks = null;
			openedFlag = false;
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			deleteClass();
			logger.error("<<< close()[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< close() [successful]");
	}

	public void checkHealth(int level) throws JposException
	{
		logger.info(">>> checkHealth("+level+")");

		String strLevel = "";

		// The rejection paths for not claimed, not enabled and an unknown level write a short
		// reason into CheckHealthText before throwing.
		if(!propdata.getClaimed())
		{
			propdata.setCheckHealthText("HCheck:Exclusive");
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}

		if (propdata.getDeviceEnabled() != true) {
			propdata.setCheckHealthText("HCheck:Disabled");
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		try {
			// strLevel is used only in log messages; for example, JPOS_CH_INTERNAL becomes
			// "{JPOS_CH_INTERNAL}" followed by its value.
			switch (level) {
			case JPOS_CH_INTERNAL:
				strLevel = "{JPOS_CH_INTERNAL}" + level;
				break;

			case JPOS_CH_INTERACTIVE:
				strLevel = "{JPOS_CH_INTERACTIVE}" + level;
				break;
			case JPOS_CH_EXTERNAL:
				strLevel = "{JPOS_CH_EXTERNAL}" + level;
				break;

			default:
				strLevel = "" + level;
			}
		} catch (Exception e) {
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}

		switch (level) {
		case JPOS_CH_INTERNAL:
			// Do InternalHealthCheck
			try {
				chkHealth.InternalCheckHealth();
			} catch (JposException e) {
				logger.error("<<< checkHealth(strLevel=" + strLevel + ")[" + e.getErrorCode() + "] : InternalCheckHealth() " + e.getMessage());
				throw e;
			}
			break;

		case JPOS_CH_EXTERNAL:
			// Do ExternalHealthCheck
			try {
				chkHealth.ExternalCheckHealth();
			} catch (JposException e) {
				logger.error("<<< checkHealth(strLevel=" + strLevel + ")[" + e.getErrorCode() + "] : ExternalCheckHealth() " + e.getMessage());
				throw e;
			}
			break;

		case JPOS_CH_INTERACTIVE:
			// The interactive check runs under the shared mutex, so claim, release and close in
			// other threads wait until it finishes.
			synchronized (mutex) {
				chInteractiveFlag = true;
				// Stop window threads
				try {
					Enumeration keys;
					Integer key;
					WindowThread thread;
					keys = windowThreads.keys();
					logger.debug("windowThreads.size()="
							+ windowThreads.size());
					while (keys.hasMoreElements()) {
						key = (Integer) keys.nextElement();
						thread = (WindowThread) windowThreads.get(key);
						if (thread.thr != null) {
							thread.doInterrupt();
							thread.endThread();
							while (true) {
								if (thread.thr == null) {
									break;
								} else {
									Thread.sleep(50);
								}
							}
							logger.debug("release() : Window "
									+ thread.getNumber() + " : Thread is end");
						}
					}
				} catch (Exception e) {
					logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_ILLEGAL] : internal error.", e);
					throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
				}

				// Do InteractiveHealthCheck; a failure is rethrown once the threads run again
				JposException failure = null;
				try {
					chkHealth.InteractiveCheckHealth();
				} catch (JposException e) {
					logger.error("<<< checkHealth(strLevel=" + strLevel + ")" +
							"[" + e.getErrorCode() +"] : InteractiveCheckHealth() internal error. " + e.getMessage());
					failure = e;
				}

				// Start window thread
				try {
					Enumeration keys;
					Integer key;
					WindowThread thread;
					keys = windowThreads.keys();
					logger.debug("windowThreads.size()="
							+ windowThreads.size());
					int i = 0;
					while (keys.hasMoreElements()) {
						key = (Integer) keys.nextElement();
						i++;
						thread = (WindowThread) windowThreads.get(key);
						if (thread.thr == null) {
							thread.startThread();
							logger.debug("Window " + thread.getNumber()
									+ " : Thread is start");
						}
					}
				} catch (Exception e) {
					logger.error("<<< checkHealth(strLevel=" + strLevel +")[JPOS_E_ILLEGAL] : internal error.", e);
					throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
				}
				// The flag is cleared only after the threads have been restarted.
				chInteractiveFlag = false;
				if (failure != null) {
					throw failure;
				}
			}
			break;

		default:
			// Any level other than the three JavaPOS values is rejected.
			propdata.setCheckHealthText("HCheck:Illegal");
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_ILLEGAL] : parameter error.");
			throw new JposException(JPOS_E_ILLEGAL, "parameter error.");
		}
		logger.info("<<< checkHealth(" + strLevel+ ") [successful]");
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException
	{
		logger.info(">>> compareFirmwareVersion("+ firmwareFileName +")");

		// Checks run in a fixed order: claimed, then enabled, then the capability. A caller that
		// is not claimed gets JPOS_E_NOTCLAIMED even when the capability is missing.
		if (!propdata.getClaimed()) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName="
					+ firmwareFileName + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}
		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName="
					+ firmwareFileName + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}
		if (propdata.getCapCompareFirmwareVersion() != true) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName="
					+ firmwareFileName + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			// deviceMgr fills the caller's result array; any exception from it becomes
			// JPOS_E_ILLEGAL.
			deviceMgr.compareFirmwareVersion(firmwareFileName, result);
		} catch (Exception e) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName=" + firmwareFileName
					+ ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< compareFirmwareVersion(" + firmwareFileName+ ") [successful]");
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{
		logger.info(">>> directIO(arg0=" + command + ")");

		// Check service if is not open.
		if (propdata.getState() == JPOS_S_CLOSED) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_CLOSED] : error. Service is not open.");
			throw new JposException(JPOS_E_CLOSED, "error. Service is not open.");
		}

		// IsSupport method call.
		if (directIO.IsSupport(command, data, object) == -1) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_ILLEGAL] : the command is illegal.");
			throw new JposException(JPOS_E_ILLEGAL, "the command is illegal.");
		}

		if (!propdata.getClaimed()) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}
		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}
		try {
			// direct I/O Command call.
			directIO.directIOAction(command, data, object);

			// Country code command
			if(command == 103)
			{
				// Check a character string change or not
				if(IsStrConvert &&  m_stringConvertion == 2){
					// With m_stringConvertion 2, data[0]=14 becomes the new m_countryCode and
					// selects the matching character set, while data[0]=5 puts the device back on
					// the previous code and throws JPOS_E_ILLEGAL.
					if (data[0] == 13 	|| data[0] == 14
						|| data[0] == 17){
						m_countryCode = data[0];
						// Apply the character set for the new country code
						this.SetCanonicalName(m_countryCode);
					}
					else{
						// Restore the previous country code
						try{
							// Errors from restoring the code are ignored so that the
							// JPOS_E_ILLEGAL below reaches the caller.
							deviceMgr.setCountryCode(m_countryCode);
						}
						catch (Exception e) {
						}
						throw new JposException(JPOS_E_ILLEGAL, "CountryCode not allowed in current setting.");
					}
				}
				// On this path the character set follows data[0] only when IsStrConvert is true,
				// while the kanji flag is updated whenever data holds an element.
				if(IsC10LIUFlag)	{
					// Track whether the kanji character set is selected
					if(IsStrConvert)	this.SetCanonicalName(data[0]);
					if(data.length > 0){
						if(data[0] == 112){
							IsKanjiFlag = true;
						}
						else{
							IsKanjiFlag = false;
						}
					}
				}
			}
		}
		catch(JposException e)
		{
			logger.error("<<< directIO(arg0=" + command +")[" + e.getErrorCode() + "] : " + e.getMessage());
			throw e;
		}

		logger.info("<<< directIO(arg0=" + command + ") [successful]");
	}

	public void resetStatistics(String statisticsBuffer) throws JposException
	{
		logger.info(">>> resetStatistics(statisticsBuffer="+statisticsBuffer+")");

		if (!propdata.getClaimed()) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")"+
					"[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}
		
		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")" +
					"[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		// Resetting statistics depends on CapUpdateStatistics, the same capability that controls
		// statistics updates.
		if (propdata.getCapUpdateStatistics() != true) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			deviceMgr.resetStatistics(statisticsBuffer);
		} catch (Exception e) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")"+
					"[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ") [successful]");
	}

	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException
	{
		logger.info(">>> retrieveStatistics(statisticsBuffer="+statisticsBuffer+")");

		if (!propdata.getClaimed()) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}

		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")" +
					"[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		// deviceMgr writes the statistics into the caller's array.
		if (propdata.getCapStatisticsReporting() != true) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			deviceMgr.retrieveStatistics(statisticsBuffer);
		} catch (Exception e) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< retrieveStatistics(statisticsBuffer=" + statisticsBuffer + ") [successful]");
	}

	public void updateFirmware(String firmwareFileName) throws JposException
	{
		logger.info(">>> updateFirmware(firmwareFileName="+firmwareFileName+")");

		if (!propdata.getClaimed()) {
			logger.error("<<< updateFirmware(firmwareFileName=" + firmwareFileName + ")"+
					"[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}

		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< updateFirmware(firmwareFileName=" + firmwareFileName + ")" +
					"[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		// After the claimed and enabled checks, an update is attempted only when CapUpdateFirmware
		// is true; any failure in deviceMgr is reported as JPOS_E_ILLEGAL.
		if (propdata.getCapUpdateFirmware() != true) {
			logger.error("<<< updateFirmware(firmwareFileName=" + firmwareFileName + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			deviceMgr.updateFirmware(firmwareFileName);
		} catch (Exception e) {
			logger.error("<<< updateFirmware(firmwareFileName="+ firmwareFileName +")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< updateFirmware(firmwareFileName="
				+ firmwareFileName + ") [successful]");
	}
    
    /**
     * <p>
     * アプリケーションからのデータの出力状態を示す統計情報を更新するよう、デバイスに対して要求します。
     * </p>
     * <p>
     * This request directs the device to update statistical data.
     * </p>
     * 
     * @param statisticsBuffer 
     * 				更新する統計データ
     * 
     * 				<p>
     * 				The statistics data to update.
     * 				</p>
     * 			
     * @throws JposException
     * 				<p>
     * 				クレーム済みでない場合：
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				デバイスが使用可能でない場合：
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				デバイスがこの機能をサポートしていない場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				その他、例外エラーが発生した場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 
     * 				<p>
     * 				If the device is not claimed:
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				If the device is not enabled:
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				If this method is not supported by the device:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				If any other exception error occurs:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     *     
     * @see jpos.services.LineDisplayService
     */
    public void updateStatistics(final String statisticsBuffer) throws JposException {
    	
    	logger.info(">>> updateStatistics(statisticsBuffer=" + statisticsBuffer + ")");
    
    	// ClaimedProperty値による排他制御
        if (!propdata.getClaimed()) {
        	// Checks run in a fixed order of claim, then enable, then capability. A device that is
        	// both unclaimed and disabled therefore reports JPOS_E_NOTCLAIMED.
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        			")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        
        // DeviceEnabednProperty値による排他制御
        if (!propdata.getDeviceEnabled()) {
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        			")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        
        // CapUpdateStatisticsProperty値による排他制御
        if (! propdata.getCapUpdateStatistics()) {
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        					")[JPOS_E_ILLEGAL] : not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }
                
        // Any failure from the device manager, checked or runtime, is wrapped as JPOS_E_ILLEGAL
        // with extended code 0 and the cause attached, so callers only ever see JposException.
        try {
        	deviceMgr.updateStatistics(statisticsBuffer);

        } catch (Exception e) {
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        			")[JPOS_E_ILLEGAL] : internal error.",e);
            throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.",e);
        }
        
        logger.info("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
				") [successful]");
        
        return;
    } //updateStatistics
    
    /**
     * <p>
     * デバイス画面からテキスト データをクリアします。
     * </p>
     * <p>
     * The device is directed to clear all text in the current window.
     * </p>
     * 
     * @throws JposException
     * 				<p>
     * 				クレーム済みでない場合：
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				デバイスが使用可能でない場合：
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				マーキー表示中の場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				その他、例外エラーが発生した場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 
     * 				<p>
     * 				If the device is not claimed:
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				If the device is not enabled:
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				If the marquee is active:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				If any other exception error occurs:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     *      
     * @see jpos.services.LineDisplayService
     */
    public void clearText() throws JposException {
    	
    	// Uses the same claim-then-enable check order as updateStatistics, then a marquee check in
    	// place of a capability check.
    	logger.info(">>> clearText()");    	
    
    	// ClaimedProperty値による排他制御
        if (!propdata.getClaimed()) {
        	logger.error("<<< clearText()[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        
        // DeviceEnabednProperty値による排他制御
        if (!propdata.getDeviceEnabled()) {
        	logger.error("<<< clearText()[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        
        // MarqueeTypeProperty値による排他制御
        if (propdata.getMarqueeType() != 0 && propdata.getMarqueeType() != 5){
        	// MarqueeType values other than 0 and 5 reject the call. With 5 the window is still
        	// cleared and the cursor homed, but the loop that writes rows to the device is
        	// skipped, since that loop runs only for 0.
        	logger.error("<<< clearText()[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
            throw new JposException(JPOS_E_ILLEGAL, "this method cannot run when marquee mode.");
        }
        
        try {
        	// The model is chosen by exact string comparison of the discernment model name; any
        	// other name takes the generic path below.
        	if(lineDisplayDiscernment.getModelName().equals("LIUST-53")){
        		clearTextForLIUST53();
        	}else if(lineDisplayDiscernment.getModelName().equals("WD-111")){
        		clearTextForLIUWD111();
        	}else{
        		// Holding the static mutex keeps the buffer clear, the copy into deviceViewData
        		// and the device writes from interleaving with any other caller that uses the same
        		// lock, since all instances share it.
        		synchronized(mutex) {
	            	currentWindow.ClearWindow();
	            	// updateDeviceViewData takes the old grid and its return value replaces the
	            	// field. The same holds for propdata on the next line, which takes whatever
	            	// properties the window returns after the clear.
	            	deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
	            	propdata = currentWindow.sendJavaPOSProperties(propdata);
	                if (propdata.getMarqueeType() == 0) {
	                    // Rows are rewritten one at a time: the cursor moves to column 0 of row i,
	                    // then viewport row 0 is sent. Every row i therefore receives the same
	                    // text as row 0.
	                    for (int i = 0; i < currentWindow.getViewportHeight(); i++) {
	                      	setCursorPosition(i, 0, currentWindow);
	                      	String data = "";
	                           // Both flags must be true to take the Kanji string path; if either
	                           // is false, the raw characters of viewport row 0 are sent.
	                           if (IsC10LIUFlag && IsKanjiFlag){
	                           		data = currentWindow.GetViewPortKanjiString(0);
	                        		}else{
	                        	  data = String.valueOf(currentWindow.getViewportData()[0]);
	                           }
	                      	deviceMgr.writeDevice(LineDisplayService.convertToBytes(data));
	                    }
	                }
	                // The cursor is left at row 0, column 0 once the rows are written, even when
	                // MarqueeType 5 skipped the writes.
	                setCursorPosition(0, 0, currentWindow);
        		}
        	}
        } catch (Exception e) {
        	logger.error("<<< clearText()[JPOS_E_ILLEGAL] : internal error.",e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.",e);
        }
                
        logger.info("<<< clearText() [successful]");
    } //clearText
    
    /**
     * <p>
     * デバイス画面からテキスト データをクリアします。(LIUST-53専用)
     * </p>
     * <p>
     * Clear the text data from the LineDisplay Device. (Dedicated for LIUST53)
     * </p>
     * 
     * @throws Exception
     * 				If any error occurs.
     */
    private void clearTextForLIUST53() throws Exception{
    	// Follows the generic clear sequence in clearText, but uses ClearWindowForLIUST53 and has
    	// no Kanji branch; viewport row 0 is written to every viewport row.
    	synchronized(mutex) {
        	currentWindow.ClearWindowForLIUST53();
        	deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
        	propdata = currentWindow.sendJavaPOSProperties(propdata);
            if (propdata.getMarqueeType() == 0) {
                for (int i = 0; i < currentWindow.getViewportHeight(); i++) {
                  	setCursorPosition(i, 0, currentWindow);
                  	String data = String.valueOf(currentWindow.getViewportData()[0]);
                  	deviceMgr.writeDevice(LineDisplayService.convertToBytes(data));
                }
            }
            setCursorPosition(0, 0, currentWindow);
        } 
    }
    
    /**
     * <p>
     * デバイス画面からテキスト データをクリアします。(WD-111専用)
     * </p>
     * <p>
     * Clear the text data from the LineDisplay Device. (Dedicated for LIUWD111)
     * </p>
     * 
     * @throws Exception
     * 				If any error occurs.
     */
    private void clearTextForLIUWD111() throws Exception{
    	synchronized(mutex) {
        	currentWindow.ClearWindowForLIUWD111();
        	deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
        	// This model keeps a dot grid parallel to the character grid. Both grids are refreshed
        	// before the loop below reads them, so the loop sees the state after the clear.
        	deviceDotViewData = currentWindow.updateDeviceDotViewData(deviceDotViewData, propdata);
        	propdata = currentWindow.sendJavaPOSProperties(propdata);
            if (propdata.getMarqueeType() == 0) {
            	String data = "";
                // Only the first 11 cells of row 0 are sent, and in a single write, so row 0 of
                // both grids must hold at least 11 cells. A cell whose dot entry is '.' emits its
                // checked character followed by the checked dot, so the dot takes no cell of its
                // own; other cells emit only the character.
                for (int i = 0; i <11; i++) {
                	if(deviceDotViewData[0][i] == '.'){
                		data += LIUWD111StringChecking(deviceViewData[0][i]);
                		data += LIUWD111StringChecking(deviceDotViewData[0][i]);
                	}else{
                		data += LIUWD111StringChecking(deviceViewData[0][i]);
                	}
                }
                deviceMgr.writeDevice(LineDisplayService.convertToBytes(data));
            }
            // The cursor is homed whether or not MarqueeType allowed the write.
            setCursorPosition(0, 0, currentWindow);
        } 
    }
    
    /**
     * <p>
     * ウィンドウの長さを無視して、現在のプロパティのスクロール ウィンドウでデバイスにテキストを表示するよう要求します。
     * </p>
     * <p>
     * This method requests that the specified text be displayed at the current device cursor location in the current 
     * scroll window. It ignores the length of the window.
     * </p>
     * <p>
     * <b>ImmediateDataの振る舞い</b>
     * </p>  
     * <p>
     * 本メソッドは、引数dataで指定された文字列を直ちに画面に表示します。
     * </p>
     * <p>
     * <b>TeleTypeDataの振る舞い</b>
     * </p>
     * <p>
     * InterCharacterWait プロパティが0以外の場合、引数dataで指定された文字列をウィンドウのスレッドに渡し、
     * 文字間隔を空けて表示します。
     * </p>
     * 
     * @param data 
     * 				表示される文字列
     * @param attribute
     * 				スクロール ウィンドウに表示されたデータの属性を示す LDS_DA_ * 列の 1 つ
     * 			
     * @throws JposException
     * 				<p>
     * 				クレーム済みでない場合：
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				デバイスが使用可能でない場合：
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				マーキー表示中、または属性が不正／サポートされていない場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				その他、例外エラーが発生した場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 
     * 				<p>
     * 				If the device is not claimed: 
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				If the device is not enabled: 
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				If the marquee is active, or the attribute is illegal or not supported: 
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				If any other exception error occurs: 
     * 					JPOS_E_ILLEGAL
     * 				</p>
     *      
     * @see jpos.services.LineDisplayService
     */    
    public void displayText(String data, final int attribute) throws JposException {

        logger.info(">>> displayText(data=" + data + ", attribute=" + attribute + ")");
        // The cursor position is logged before any check, so it shows where the text was meant to
        // go even when the call is rejected.
        logger.debug("CursorRow=" + propdata.getCursorRow() +
        		", CursorColumn=" + propdata.getCursorColumn());
    
    	// ClaimedProperty値による排他制御
        if (!propdata.getClaimed()) {
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
        			")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        
        // DeviceEnabednProperty値による排他制御
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
    				")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        
        // Kanji文字列をJIS/UNICODEに変換する
        if(IsC10LIUFlag)
        {
        	// Kanji conversion runs before the marquee and attribute checks, so later error logs
        	// print the converted text. Only element 0 of the converted array replaces data. An
        	// empty array leaves data unchanged, and a conversion exception is printed and
        	// ignored, so the original text continues on.
        	if(IsKanjiFlag)
        	{
        	    try {
        	    	KanjiString = ProcessStringToBytesChar(data);
        	    	
        	    	if (KanjiString.length > 0)
        	    	{
        	    		data = KanjiString[0];
        	    	}
        	    } 
        	    catch (Exception e) {
        		    e.printStackTrace();
        	    }
        	}
        }
                
        // MarqueeTypeProperty値による排他制御
        if (propdata.getMarqueeType() != 0 && propdata.getMarqueeType() != 5){
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
    			")[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
            throw new JposException(JPOS_E_ILLEGAL, "this method cannot run when marquee mode.");
        }

        // Attribute値による排他制御
        if (attribute != 0 && attribute != 1 && attribute != 3 && attribute != 2){
        	// Only attributes 0 to 3 pass. The next two checks match them to capabilities: 1 and 3
        	// need a non-zero CapBlink, and 2 and 3 need a non-zero CapReverse, so 3 needs both.
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
				")[JPOS_E_ILLEGAL] : illegal attribute. please input an appropriate attribute.");
            throw new JposException(JPOS_E_ILLEGAL, 
            		"illegal attribute. please input an appropriate attribute.");
        }
        
        // Attribute値に対するBlink可否値による排他制御
        if (propdata.getCapBlink() == 0 && (attribute == 1 || attribute == 3)){
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
        			")[JPOS_E_ILLEGAL] : illegal attribute. blink is not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "illegal attribute. blink is not supported.");
        }
        
        // Attribute値に対するReverse可否値による排他制御
        if (propdata.getCapReverse() == 0 && (attribute == 2 || attribute == 3)){
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
        			")[JPOS_E_ILLEGAL] : illegal attribute. reverse is not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "illegal attribute. reverse is not supported.");
        }
                
        try {
            // Uses the same model dispatch as clearText; each model helper makes the
            // teletype-versus-immediate choice again on its own.
            if(lineDisplayDiscernment.getModelName().equals("LIUST-53")){
            	displayTextForLIUST53(data,attribute);
            }else if(lineDisplayDiscernment.getModelName().equals("WD-111")){
            	displayTextForLIUWD111(data,attribute);
            }else{
            	// Teletype mode is used only when InterCharacterWait is non-zero and MarqueeType
            	// is 0. With MarqueeType 5, text is written at once even when a wait is set.
            	if (propdata.getInterCharacterWait() != 0 && propdata.getMarqueeType() == 0) {
            		
            		synchronized(mutex) {
            			// The window thread is restarted only while its teletype flag is false,
            			// and the flag is then set true so that later calls only enqueue. Before
            			// the thread is ended, the loop polls without pause until
            			// getStopThreadEnabledFlag returns true.
            			if (currentThread.getTeleTypeFlag() == false)
            			{
            				while(true) {
            					// スレッドの停止が可能になるまで待つ
            					if (currentThread.getStopThreadEnabledFlag())
            						break;
            				}

            				// ここで、スレッドを殺す
            				currentThread.endThread();
            				logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

            				currentThread.setTeleTypeFlag(true);
            				
            				// スレッドをスタートする
            				logger.debug("Window " + currentThread.getNumber() + " : Thread is started!!");
            				
            				currentThread.startThread();
            				currentThread.setWindowThreadRunFlag(true);
            			}
            			// The queued item captures the cursor row and column at call time, so the
            			// thread draws the text where the cursor was when the call was made.
            			currentThread.addQueue(new TeleTypeDisplayData(propdata.getCursorRow(),
    						propdata.getCursorColumn(), data, KanjiString));
            			// The final cursor is computed from the text, not read back from the
            			// device. The Kanji variant is chosen under the same two-flag rule as in
            			// clearText.
            			CursorPosition cursor;
            			if(IsC10LIUFlag && IsKanjiFlag)
            			{
            				cursor = currentWindow.calculateCursorPositionWriteDeviceLIUSTC10(propdata.getCursorRow(), 
            						propdata.getCursorColumn(), data);
            			}
            			else
            			{
            				cursor = currentWindow.calculateCursorPositionWriteDevice(propdata.getCursorRow(), 
            						propdata.getCursorColumn(), data);
            			}
            			currentWindow.setTmpCursorRow(cursor.getCursorRow());
            			currentWindow.setTmpCursorColumn(cursor.getCursorColumn());
            			// With CursorUpdate false, only the temporary row and column are stored in
            			// the window; updateWindowCursor is not called and propdata keeps its old
            			// cursor.
            			if (propdata.getCursorUpdate() == true)
            			{
            				currentWindow.updateWindowCursor();
            				propdata.setCursorRow(currentWindow.getCursorRow());
            				propdata.setCursorColumn(currentWindow.getCursorColumn());
            			}
            			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
						") [successful] : TeleType Mode");
            		}
            	} else {
            		synchronized(mutex) {
            		// 本メソッドは、引数dataで指定された文字列の表示を行う。
            		/* Immidiate Mode */
            			immediateWriteDevice(propdata.getCursorRow(), 
            				propdata.getCursorColumn(), data);
            			// Unlike clearText, the returned property object is not assigned back to
            			// propdata; the cursor is instead copied explicitly when CursorUpdate is
            			// true.
            			currentWindow.sendJavaPOSProperties(propdata);
            			if (propdata.getCursorUpdate() == true) {
            				currentWindow.updateWindowCursor();
            			
            				propdata.setCursorRow(currentWindow.getCursorRow());
            				propdata.setCursorColumn(currentWindow.getCursorColumn());
            			}
            			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
						") [successful] : Immidiate Mode");
            		}
            	}
            }
    	} catch (Exception e) {
        	logger.error("<<< displayText(" +
        			data + ")[JPOS_E_ILLEGAL] : internal error.",e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.",e);
    	}
    } //displayText
    
    /**
     * <p>
     * ウィンドウの長さを無視して、現在のプロパティのスクロール ウィンドウでデバイスにテキストを表示するよう要求します。(LIUST-53専用)
     * </p>
     * <p>
     * Request to display text on the device with the scroll window of current properties,
     * ignoring the length of the window. (Dedicated for LIUST53)
     * </p>
     * 
     * @param data 
     * 					表示される文字列
     * @param attribute 
     * 					スクロール ウィンドウに表示されたデータの属性を示す LDS_DA_ * 列の 1 つ
     * 				
     * @throws Exception
     * 					その他、例外エラーが発生した場合：
     * 				<p>
     * 				If any other exception error occurs: 
     * 				</p>
     */
    private void displayTextForLIUST53(String data, int attribute) throws Exception{
    	// Mirrors the generic teletype and immediate branches of displayText. Here the attribute
    	// travels with the queued item and with the immediate writer, and the cursor comes from
    	// calculateCursorPositionForLIUST53, which counts characters above 255 as two columns.
    	if (propdata.getInterCharacterWait() != 0 && propdata.getMarqueeType() == 0) {
    		
    		synchronized(mutex) {
    			if (currentThread.getTeleTypeFlag() == false)
    			{
    				while(true) {
    					// スレッドの停止が可能になるまで待つ
    					if (currentThread.getStopThreadEnabledFlag())
    						break;
    				}

    				// ここで、スレッドを殺す
    				currentThread.endThread();
    				logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

    				currentThread.setTeleTypeFlag(true);
    				
    				// スレッドをスタートする
    				logger.debug("Window " + currentThread.getNumber() + " : Thread is started!!");
    				
    				currentThread.startThread();
    				currentThread.setWindowThreadRunFlag(true);
    			}
    			// The queued item carries the row and column at call time plus the attribute, so
    			// the thread can apply blink or reverse per character.
    			currentThread.addQueue(new TeleTypeDisplayData(propdata.getCursorRow(),
					propdata.getCursorColumn(), data,attribute));
    			CursorPosition cursor;
    			// The result is stored as the window's temporary cursor and reaches propdata only
    			// when CursorUpdate is true.
    			cursor = calculateCursorPositionForLIUST53(propdata.getCursorRow(),propdata.getCursorColumn(), data);
    			currentWindow.setTmpCursorRow(cursor.getCursorRow());
    			currentWindow.setTmpCursorColumn(cursor.getCursorColumn());
    			if (propdata.getCursorUpdate() == true)
    			{
    				currentWindow.updateWindowCursor();
    				propdata.setCursorRow(currentWindow.getCursorRow());
    				propdata.setCursorColumn(currentWindow.getCursorColumn());
    			}
    			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
				") [successful] : TeleType Mode");
    		}
    	} else {
    		synchronized(mutex) {
    		/* Immidiate Mode */
    			immediateWriteDeviceForLIUST53(propdata.getCursorRow(), 
    				propdata.getCursorColumn(), data,attribute);
    			currentWindow.sendJavaPOSProperties(propdata);
    			if (propdata.getCursorUpdate() == true) {
    				currentWindow.updateWindowCursor();
    			
    				propdata.setCursorRow(currentWindow.getCursorRow());
    				propdata.setCursorColumn(currentWindow.getCursorColumn());
    			}
    			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
				") [successful] : Immidiate Mode");
    		}
    	}
    }
    
    
    /**
     * <p>
     * ウィンドウの長さを無視して、現在のプロパティのスクロール ウィンドウでデバイスにテキストを表示するよう要求します。
     * (WD-111専用)
     * </p>
     * <p>
     * Request to display text on the device with the scroll window of current properties,
     * ignoring the length of the window. (Dedicated for LIUWD111)
     * </p>
     * 
     * @param data 
     * 					表示される文字列
     * @param attribute 
     * 					スクロール ウィンドウに表示されたデータの属性を示す LDS_DA_ * 列の 1 つ
     * 		
     * @throws Exception 				
     * 					その他、例外エラーが発生した場合：
     * 				<p>
     * 				If any other exception error occurs: 
     * 				</p>
     */
    private void displayTextForLIUWD111(String data, int attribute) throws Exception{
    	if (propdata.getInterCharacterWait() != 0 && propdata.getMarqueeType() == 0) {
    		logger.debug("TeleTypeMode");
    	} else {
    		// Text is written under the mutex by immediateWriteDeviceWD111, after which the cursor
    		// is copied to propdata as in the other paths.
    		synchronized(mutex) {
    		/* Immidiate Mode */
    			immediateWriteDeviceWD111(propdata.getCursorRow(), 
    				propdata.getCursorColumn(), data);
    			currentWindow.sendJavaPOSProperties(propdata);
    			if (propdata.getCursorUpdate() == true) {
    				currentWindow.updateWindowCursor();
    			
    				propdata.setCursorRow(currentWindow.getCursorRow());
    				propdata.setCursorColumn(currentWindow.getCursorColumn());
    			}
    			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
				") [successful] : Immidiate Mode");
    		}
    	}
    }
    
    /**
     * <p>
     * 文字を書き込んだ後のカーソルの位置を計算します。(LIUST-53用)
     * </p>
     * <p>
     * Calculate the position of cursor after writing character on LineDisplay Device. Used by LIUST-53.
     * </p>
     * 
     * @param line 
     * 					書き込む場所の行
     * @param pos
     * 					書き込む場所の列
     * @param rData
     * 					書き込むデータ
     * 		
     * @return <p>
     * 				cursor
     * 				</p>
     */
    private CursorPosition calculateCursorPositionForLIUST53(int line, int pos, String rData)
   	{
   		// Starting from line and pos, the text is consumed in chunks whose length is decided by
   		// getLengthOfLine. Each chunk advances the column by its display width, and a trailing
   		// line feed or carriage return adjusts the row and column. On any exception the error is
   		// logged and the starting position is returned, because TempCursorPosition is replaced
   		// only after the loop ends.
   		int l = line;
   		int p = pos;
   		int index = 0;			// 表示中文字カウンタ
   		int lf_flag = 0;
   		int cr_flag = 0;
   		CursorPosition TempCursorPosition = new CursorPosition(l,p);
      	try {
      		char[] rWindowData = StringToWindowData(rData);
      		LIUST53CharaAttr[] rWindowAttr = StringToWindowAttr(rData,0);			
   			// Empty text returns the starting position unchanged.
   			if (rWindowData.length > 0) {
   				do {
   					// cursor position
   					if(p == currentWindow.getWindowColumns()){
   						if (l < (currentWindow.getWindowRows() - 1)){
   							l = l + 1;
   						}
   						p = 0;
   					}
   					
   					// display data cut
   					char[] cutWindowData = new char[rWindowData.length-index];
   					for(int i =0;i<cutWindowData.length;i++){
   						cutWindowData[i] = rWindowData[index+i];
   					}
   					
   						LIUST53CharaAttr[] cutWindowAttr = new LIUST53CharaAttr[rWindowAttr.length-index];
   						for(int i =0;i<cutWindowAttr.length;i++){
   							cutWindowAttr[i] = new LIUST53CharaAttr();
   							cutWindowAttr[i] = rWindowAttr[index+i];
   						}
   						// CrLfチェック
   	    				int max = 0;
   	    				// 該当列の最大文字数を取得する
   	    				max = getLengthOfLine(cutWindowData, cutWindowAttr, currentWindow);
   	    				
   	    				// データが一文字もない場合(Max=0の状態)
   	    				if(max <= 0){
   	    					// A length of zero would never advance index, so returning here also
   	    					// ends the loop. It returns the starting position, not the position
   	    					// reached so far.
   	    					return TempCursorPosition;
   	    				}
 					
   	    				// 終端がCrLfである場合は、そのフラグを立てる
   	    				if (cutWindowData[(max-1)] == '\n') {
   	    					// Only the last one or two characters of the chunk are inspected, in
   	    					// either order. "\r\n" and "\n\r" both set both flags, a lone "\n"
   	    					// sets only lf, and a lone "\r" sets only cr.
   	    					lf_flag = 1;
   	    					if ((max != 1) && (cutWindowData[(max-2)] == '\r')) {
   	    						cr_flag = 1;
   	    					}
   	    				} else if (cutWindowData[(max-1)] == '\r') {
   	    					cr_flag = 1;
   	    					if ((max != 1) && (cutWindowData[(max-2)] == '\n')) {
   	    						lf_flag = 1;
   	    					}
   	    				}
   	    				// index moves past the whole chunk, including its control characters,
   	    				// before the width is counted below.
   	    				index += max;

   	    				// display max text check (全角文字は2桁)
   	    				int max2 = 0;
   	    				// Display width counts characters above 255 as two columns and all others
   	    				// as one. For example, 'A' followed by a character above 255 gives max2 =
   	    				// 3. The control characters at the end of the chunk are counted too.
   	    				for(int i =0;i<max;i++){
   	    					if (cutWindowData[i] > 255)
   	    					{
   	    						max2 = max2 + 2;
   	    					}
   	    					else
   	    					{
   	    						max2++;
   	    					}
   	    				}
   						
   						// カーソルの位置を計算する
   						p+=max2;
   						
   						// CrLfの文字を処理する
   						if (lf_flag != 0)
   						{
   							// Subtracting 1 takes back the column counted for the line feed. For
   							// example, from (0,0), "AB\n" gives max2 = 3, so p becomes 3, then 2
   							// on row 1. "AB\r\n" gives p = 4, then 3, and the cr flag then resets
   							// p to 0, ending at (1,0).
   							p-=1;
   							l+=1;
   						}
   						if (cr_flag != 0)
   						{
   							p=0;
   						}
   						
   						// CrLfのフラグを解除する
   						lf_flag = 0;
   						// Both flags are cleared so that the next chunk's control characters are
   						// judged afresh.
   						cr_flag = 0;
   				} while (index < rWindowData.length);
   				// Only after every chunk has been consumed does the result replace the starting
   				// position.
   				TempCursorPosition = new CursorPosition(l,p);
   			} else {
   				return TempCursorPosition;
   			}
   				
   		} catch (Exception e) {
   	        logger.error("calculateCursorPosition() Exception : "+e);
   		}
   		return TempCursorPosition;
   	}    
    
    
    

	// *** JPOS Service Interface Implements
	public void displayTextAt(int row, int column, String data, int attribute) throws JposException
	{

		// Checks run in a fixed order: claimed, enabled, then Kanji conversion, marquee,
		// attribute, position and capability. Each check throws before the mutex is taken, so a
		// rejected call leaves the window and the device untouched.
		logger.info(">>> displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
				+ attribute + ")");

		// Abstract Error Check
		// not claimed
		if (propdata.getClaimed() == false)
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_NOTCLAIMED] : not claimed!");
			throw (new JposException(JposConst.JPOS_E_NOTCLAIMED, "not claimed!"));
		}

		// not enabled
		if (propdata.getDeviceEnabled() == false)
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_DISABLED] : not device enabled!");
			throw (new JposException(JposConst.JPOS_E_DISABLED, "not device enabled!"));
		}

		// Only when both flags are set is data replaced by the first string that
		// ProcessStringToBytesChar returns; an empty result leaves data as given. Later log lines
		// show the converted text.
		if (IsC10LIUFlag && IsKanjiFlag)
		{
			try
			{
				KanjiString = ProcessStringToBytesChar(data);
				if (KanjiString.length > 0)
					data = KanjiString[0];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// marquee mode
		if ((propdata.getMarqueeType() != 0)
				&& (propdata.getMarqueeType() != 5))
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "this method cannot run when marquee mode."));
		}

		// Check Unsupported non-inclusive range
		if ((attribute != 0) && (attribute != 1) && (attribute != 3) && (attribute != 2))
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")"
					+ "[JPOS_E_ILLEGAL] : illegal attribute. please input an appropriate attribute.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "illegal attribute. please input an appropriate attribute."));
		}

		// Invalid Argument check
		if ((row < 0) || (column < 0) || (row > (propdata.getRows() - 1)) || (column > (propdata.getColumns() - 1)))
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_ILLEGAL] : 'row' or 'column' param(s) invalid.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "'row' or 'column' param(s) invalid."));
		}
		else
		{
			// Blink / reverse capability check
			if (propdata.getCapBlink() == 0 && (attribute == 1 || attribute == 3))
			{
				logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + ")"
						+ "[JPOS_E_ILLEGAL] : illegal attribute. blink is not supported.");
				throw (new JposException(JposConst.JPOS_E_ILLEGAL, "illegal attribute. blink is not supported."));
			}

			// Example: attribute 3 with a nonzero CapBlink but CapReverse 0 passes the blink check
			// and is rejected here.
			if (propdata.getCapReverse() == 0 && (attribute == 2 || attribute == 3))
			{
				logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + ")"
						+ "[JPOS_E_ILLEGAL] : illegal attribute. reverse is not supported.");
				throw (new JposException(JposConst.JPOS_E_ILLEGAL, "illegal attribute. reverse is not supported."));
			}

			try
			{
				// An exact, case-sensitive match on the model name chooses the handler; the two
				// named models never reach the generic code below.
				if (lineDisplayDiscernment.getModelName().equals("LIUST-53"))
				{
					displayTextAtForLIUST53(row, column, data, attribute);
				}
				else if (lineDisplayDiscernment.getModelName().equals("WD-111"))
				{
					displayTextAtForLIUWD111(row, column, data, attribute);
				}
				else
				{
					// Does it display_text by TeleTypeMode or NormalMode?
					if ((propdata.getInterCharacterWait() != 0) && (propdata.getMarqueeType() == 0))
					{
						// TeleTypeMode
						logger.debug("TeleTypeMode");
						synchronized (mutex)
						{
							// If the worker is not yet in teletype mode, the code waits until the
							// worker reports it may be stopped, then ends it, sets the flag and
							// starts it again. Once the flag is set, later calls only enqueue.
							if (currentThread.getTeleTypeFlag() == false)
							{
								while (true)
								{
									if (currentThread.getStopThreadEnabledFlag() == true)
										break;
								}
								currentThread.endThread();
								logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

								currentThread.setTeleTypeFlag(true);

								logger.debug("Window " + currentThread.getNumber() + " : Thread Start");

								currentThread.startThread();
								currentThread.setWindowThreadRunFlag(true);
							}

							// Text is only queued here and the worker writes it to the device
							// later, so the cursor is worked out in advance from the same row,
							// column and data.
							currentThread.addQueue(new TeleTypeDisplayData(row, column, data, KanjiString));

							CursorPosition cp;
							if (IsC10LIUFlag && IsKanjiFlag)
								cp = currentWindow.calculateCursorPositionWriteDeviceLIUSTC10(row, column, data);
							else
								cp = currentWindow.calculateCursorPositionWriteDevice(row, column, data);
							// The computed position is staged as a temporary cursor;
							// updateWindowCursor applies it only when CursorUpdate is true, and
							// propdata is then copied from the window.
							currentWindow.setTmpCursorRow(cp.getCursorRow());
							currentWindow.setTmpCursorColumn(cp.getCursorColumn());

							if (propdata.getCursorUpdate())
							{
								currentWindow.updateWindowCursor();
								propdata.setCursorRow(currentWindow.getCursorRow());
								propdata.setCursorColumn(currentWindow.getCursorColumn());
								logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow()
										+ ", CursorColumn=" + propdata.getCursorColumn());
							}
							logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data
									+ ", attribute=" + attribute + ")" + "[successful] : TeleType Mode");
						}
					}
					else
					{
						// ImmidiateMode of NormalMode
						synchronized (mutex)
						{
							logger.debug("Immidiate : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
									+ propdata.getCursorColumn());
							// The immediate path writes at once, then pushes propdata into the
							// window before the cursor is refreshed.
							immediateWriteDevice(row, column, data);
							currentWindow.sendJavaPOSProperties(propdata);
							if (propdata.getCursorUpdate())
							{
								currentWindow.updateWindowCursor();
								propdata.setCursorRow(currentWindow.getCursorRow());
								propdata.setCursorColumn(currentWindow.getCursorColumn());
								logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
										+ propdata.getCursorColumn());
							}
							logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data
									+ ", attribute=" + attribute + ")" + "[successful] : Immidiate Mode");
						}

					}
				}
			}
			catch (Exception e)
			{
				// Any exception from the device paths, including the per-model methods, is
				// rethrown as JPOS_E_ILLEGAL with the cause attached. The validation errors above
				// keep their own codes because they are thrown outside this try.
				logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[JPOS_E_ILLEGAL] : internal error.", e);
				throw (new JposException(JposConst.JPOS_E_ILLEGAL, "internal error.", e));
			}

		}
	}

	/**
	 * Same two-mode flow as the generic branch, but the attribute travels with the queued item and
	 * to the immediate writer. The cursor comes from calculateCursorPositionForLIUST53, with no
	 * Kanji variant.
	 */
	private void displayTextAtForLIUST53(int row, int column, String data, int attribute) throws Exception
	{
		// Does it display_text by TeleTypeMode or NormalMode?
		if ((propdata.getInterCharacterWait() != 0) && (propdata.getMarqueeType() == 0))
		{
			// TeleTypeMode
			logger.debug("TeleTypeMode");
			synchronized (mutex)
			{
				if (currentThread.getTeleTypeFlag() == false)
				{
					while (true)
					{
						if (currentThread.getStopThreadEnabledFlag() == true)
							break;
					}
					currentThread.endThread();
					logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

					currentThread.setTeleTypeFlag(true);

					logger.debug("Window " + currentThread.getNumber() + " : Thread Start");

					currentThread.startThread();
					currentThread.setWindowThreadRunFlag(true);
				}

				currentThread.addQueue(new TeleTypeDisplayData(row, column, data, attribute));

				CursorPosition cp = calculateCursorPositionForLIUST53(row, column, data);
				currentWindow.setTmpCursorRow(cp.getCursorRow());
				currentWindow.setTmpCursorColumn(cp.getCursorColumn());

				if (propdata.getCursorUpdate())
				{
					currentWindow.updateWindowCursor();
					propdata.setCursorRow(currentWindow.getCursorRow());
					propdata.setCursorColumn(currentWindow.getCursorColumn());
					logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
							+ propdata.getCursorColumn());
				}
				logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[successful] : TeleType Mode");
			}
		}
		else
		{
			// ImmidiateMode of NormalMode
			synchronized (mutex)
			{
				logger.debug("Immidiate : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
						+ propdata.getCursorColumn());
				immediateWriteDeviceForLIUST53(row, column, data, attribute);
				currentWindow.sendJavaPOSProperties(propdata);
				if (propdata.getCursorUpdate())
				{
					currentWindow.updateWindowCursor();
					propdata.setCursorRow(currentWindow.getCursorRow());
					propdata.setCursorColumn(currentWindow.getCursorColumn());
					logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
							+ propdata.getCursorColumn());
				}
				logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[successful] : Immidiate Mode");
			}

		}
	}

	/**
	 * Only the immediate route writes, through immediateWriteDeviceWD111; here the attribute
	 * appears only in the log lines.
	 */
	private void displayTextAtForLIUWD111(int row, int column, String data, int attribute) throws Exception
	{
		// Does it display_text by TeleTypeMode or NormalMode?
		if ((propdata.getInterCharacterWait() != 0) && (propdata.getMarqueeType() == 0))
		{
			// TeleTypeMode: nothing is written for this model
			logger.debug("TeleTypeMode");
		}
		else
		{
			// ImmidiateMode of NormalMode
			synchronized (mutex)
			{
				logger.debug("Immidiate : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
						+ propdata.getCursorColumn());
				immediateWriteDeviceWD111(row, column, data);
				currentWindow.sendJavaPOSProperties(propdata);
				if (propdata.getCursorUpdate())
				{
					currentWindow.updateWindowCursor();
					propdata.setCursorRow(currentWindow.getCursorRow());
					propdata.setCursorColumn(currentWindow.getCursorColumn());
					logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
							+ propdata.getCursorColumn());
				}
				logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[successful] : Immidiate Mode");
			}

		}
	}

	/**
	 * Moves the current window's viewport by units in direction 1 up, 2 down, 3 right or 4 left,
	 * then rewrites the visible rows on the device. The call is refused in marquee or teletype
	 * mode, so unlike displayTextAt it also refuses marquee type 5.
	 */
	public void scrollText(int direction, int units) throws JposException
	{
		logger.info(">>> scrollText(direction=" + direction + ", units=" + units + ")");
		// Abstract Error Check

		// not claimed
		if (propdata.getClaimed() == false)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_NOTCLAIMED] : not claimed!");
			throw (new JposException(JPOS_E_NOTCLAIMED, "not claimed!"));
		}

		// not enabled
		if (propdata.getDeviceEnabled() == false)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_DISABLED] : not device enabled!");
			throw (new JposException(JPOS_E_DISABLED, "not device enabled!"));
		}

		// Marquee mode
		if (propdata.getMarqueeType() != 0)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "this method cannot run when marquee mode."));
		}

		// TeleTypeMode
		if (propdata.getInterCharacterWait() != 0)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : this method cannot run when TeleType mode.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "this method cannot run when TeleType mode."));
		}

		// Check Unsupported non-inclusive range
		if ((direction != 1) && (direction != 2) && (direction != 3) && (direction != 4))
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : 'direction' param(s) invalid");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "'direction' param(s) invalid"));
		}

		// Invalid arguments check
		if (units < 0)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : 'units' param(s) invalid");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "'units' param(s) invalid"));
		}

		try
		{
			if (lineDisplayDiscernment.getModelName().equals("LIUST-53"))
			{
				scrollTextForLIUST53(direction, units);
			}
			else if (lineDisplayDiscernment.getModelName().equals("WD-111"))
			{
				scrollTextForLIUWD111(direction, units);
			}
			else
			{
				// moveFlag 1 means the viewport already spans the whole window on that axis, so
				// the window data itself is shifted instead of the viewport start.
				int moveFlag;
				boolean isEqualHeight = false;
				if (currentWindow.getWindowRows() == currentWindow.getViewportHeight())
					isEqualHeight = true;
				boolean isEqualWidth = false;
				if (currentWindow.getWindowColumns() == currentWindow.getViewportWidth())
					isEqualWidth = true;
				logger.debug("isEqualHeight=" + isEqualHeight + ", isEqualWidth=" + isEqualWidth);
				synchronized (mutex)
				{
					moveFlag = 0;
					// 1: up, 2: down, 3: right, 4: left
					switch (direction)
					{
					case 1:
						if (!isEqualHeight)
						{
							// Example: with 4 window rows, a viewport height of 2 and start row 2,
							// scrolling up by 1 gives start row 1.
							currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() - units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;

					case 2:
						if (!isEqualHeight)
						{
							currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() + units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;

					case 3:
						if (!isEqualWidth)
						{
							currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() + units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;

					case 4:
						if (!isEqualWidth)
						{
							currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() - units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;
					}
					if (moveFlag == 1)
					{
						if (IsC10LIUFlag && IsKanjiFlag)
							currentWindow.moveWindowDataLIUSTC10(direction, units);
						else
							currentWindow.moveWindowData(direction, units);
					}
					// The viewport is refreshed on every path, whether the start moved or the data
					// was shifted.
					if (IsC10LIUFlag && IsKanjiFlag)
						currentWindow.updateViewportLIUSTC10();
					else
						currentWindow.updateViewport();
					// Rebuilds deviceViewData from the window state before the rows are written.
					deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
					if (propdata.getMarqueeType() == 0)
					{
						int n = 0;
						int deviceRows = propdata.getDeviceRows();
						if ((propdata.getDeviceRows() - currentWindow.getViewportRow()) > currentWindow.getViewportHeight())
							deviceRows = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
						for (int i = currentWindow.getViewportRow(); i < deviceRows; i++)
						{
							String tempData;
							if (!IsC10LIUFlag || !IsKanjiFlag)
								tempData = String.valueOf(currentWindow.getViewportData()[n]);
							else
								tempData = currentWindow.GetViewPortKanjiString(n);
							// Each line is placed at the viewport's column and then sent as bytes
							// from convertToBytes; n counts viewport lines while i counts device
							// rows.
							deviceMgr.setDeviceCursor(i, currentWindow.getViewportColumn());
							logger.debug("writeDevice_3 = " + tempData);
							deviceMgr.writeDevice(convertToBytes(tempData));
							n++;
						}

					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : internal error.", e);
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "internal error.", e));
		}
		// Success is logged only after the whole try block finishes without an exception.
		logger.info("<<< scrollText(direction=" + direction + ", units=" + units + ") [successful]");
	}


    public void clearDescriptors() throws JposException {
        logger.info(">>> clearDescriptors()");
        if (!propdata.getClaimed()) {
            logger.error("<<< clearDescriptors()[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        // Checks run in a fixed order, so a caller that is neither claimed nor enabled always sees
        // JPOS_E_NOTCLAIMED first.
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< clearDescriptors()[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        if (!propdata.getCapDescriptors()) {
            logger.error("<<< clearDescriptors()[JPOS_E_ILLEGAL] : not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }
        try {
            deviceMgr.clearDescriptors();
            // The array is replaced by a fresh one of DeviceDescriptors entries, so no earlier '0'
            // or '1' survives into the next setDescriptor call.
            currentDescriptor = new char[propdata.getDeviceDescriptors()];
        } catch (Exception e) {
            logger.error("<<< clearDescriptors()[JPOS_E_ILLEGAL] : internal error.", e);
            throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", e);
        }
        logger.info("<<< clearDescriptors() [successful]");
    }

    public void setDescriptor(int desc, int attr) throws JposException {
        logger.info(">>> setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")");
        if (!propdata.getClaimed()) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        if (!propdata.getCapDescriptors()) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_ILLEGAL] : not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }
        // Valid indexes run from 0 to DeviceDescriptors minus 1; with 8 descriptors, desc 8 is
        // rejected and desc 7 is accepted.
        if (desc < 0 || desc > getDeviceDescriptors() - 1) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_ILLEGAL] : descriptor is not in the range from 0 to " + String.valueOf(propdata.getDeviceDescriptors() - 1));
            throw new JposException(JPOS_E_ILLEGAL, "descriptor is not in the range from 0 to " + String.valueOf(propdata.getDeviceDescriptors() - 1));
        }
        // attribute 1 and 2 are sent as '1', attribute 0 as '0'
        char descriptorValue;
        switch (attr) {
            case 1:
            case 2:
                descriptorValue = '1';
                break;
            case 0:
                descriptorValue = '0';
                break;
            default:
                logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_ILLEGAL] : value except DISP_SD_ON or DISP_SD_BLINK or DISP_SD_OFF are specified for attribute");
                throw new JposException(JPOS_E_ILLEGAL, "value except DISP_SD_ON or DISP_SD_BLINK or DISP_SD_OFF are specified for attribute");
        }
        try {
            // The new value is stored before the device call. If that call throws, the array still
            // keeps the new value and the next setDescriptor will send it.
            currentDescriptor[desc] = descriptorValue;
            deviceMgr.setDescriptor(currentDescriptor);
        } catch (Exception e) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ") [JPOS_E_ILLEGAL]", e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
        }
        logger.info("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ") [successful]");
    }

    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException {
        // The number is captured before validation, so every log line of a failed call shows the
        // number the window would have had, and nextWindowNo is left unchanged.
        int createWindowNo = nextWindowNo;
        logger.info(">>> createWindow(CreateWindowNo=" + createWindowNo + ", viewportRow=" + viewportRow + ", viewportColumn=" + viewportColumn + ", viewportHeight=" + viewportHeight + ", viewportWidth=" + viewportWidth + ", windowHeight=" + windowHeight + ", windowWidth=" + windowWidth + ")");

        if (!propdata.getClaimed()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        if (viewportRow < 0 || viewportColumn < 0) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : viewportRow and viewportColumn param(s) needs to be larger than '-1'.");
            throw new JposException(JPOS_E_ILLEGAL, "viewportRow and viewportColumn param(s) needs to be larger than '-1'. ");
        }
        if (viewportRow >= propdata.getDeviceRows() || viewportColumn >= propdata.getDeviceColumns()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : viewportRow and viewportColumn param(s) needs to be smaller than Device Size.");
            throw new JposException(JPOS_E_ILLEGAL, "viewportRow and viewportColumn param(s) needs to be smaller than Device Size.");
        }
        if (viewportHeight <= 0 || viewportWidth <= 0 || windowHeight <= 0 || windowWidth <= 0) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : Height and Width param(s) needs to be larger than '0'.");
            throw new JposException(JPOS_E_ILLEGAL, "Height and Width param(s) needs to be larger than '0'.");
        }
        // Rejects the call only when both dimensions differ, so at least one of height or width
        // must match between viewport and window.
        if (viewportHeight != windowHeight && viewportWidth != windowWidth) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : Height and Width of Window and Viewport needs to be the same either.");
            throw new JposException(JPOS_E_ILLEGAL, "Height and Width of Window and Viewport needs to be the same either.");
        }
        // The viewport may never exceed the window; the window can only be larger in one
        // dimension, which is the one the scroll helpers move the viewport across.
        if (viewportHeight > windowHeight || viewportWidth > windowWidth) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : Viewport's Height and Width needs to be larger than Window's.");
            throw new JposException(JPOS_E_ILLEGAL, "Viewport's Height and Width needs to be larger than Window's.");
        }
        // Keeps the viewport inside the device. On a 2-row by 20-column device, viewportRow 1 with
        // viewportHeight 2 gives 1+2=3 > 2 and is rejected.
        if ((viewportRow + viewportHeight) > propdata.getDeviceRows() || (viewportColumn + viewportWidth) > propdata.getDeviceColumns()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[failure] : viewport size is error.");
            throw new JposException(JPOS_E_ILLEGAL, "viewport size is error.");
        }
        try {
            logger.debug("nextWindowNo=" + nextWindowNo);
            // The window gets the current propdata, and initializeJavaPOSProperties then returns
            // the propdata that replaces the field, so the new window becomes current for later
            // property reads.
            LineDisplayWindow wd = new LineDisplayWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth, nextWindowNo, propdata);
            windows.put(new Integer(nextWindowNo), wd);
            currentWindow = wd;
            propdata = currentWindow.initializeJavaPOSProperties(propdata);
            propdata.setCurrentWindow(nextWindowNo);
            // Each window gets its own WindowThread, stored under the same number as the window,
            // so destroyWindow can end it and remove both entries by one key.
            WindowThread thread = new WindowThread(currentWindow);
            windowThreads.put(new Integer(nextWindowNo), thread);
            currentThread = thread;
            // Incremented only after the window and thread are both stored; if anything above
            // throws, the number is not used up.
            nextWindowNo++;
        } catch (Exception e) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : internal error.", e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
        }
        logger.info("<<< createWindow(createWindowNo=" + createWindowNo + ", viewportRow=" + viewportRow + ", viewportColumn=" + viewportColumn + ", viewportHeight=" + viewportHeight + ", viewportWidth=" + viewportWidth + ", windowHeight=" + windowHeight + ", windowWidth=" + windowWidth + ") [successful]");
    }

    public void destroyWindow() throws JposException {
        // Always destroys the current window, which must not be window 0; a window that is not
        // current cannot be destroyed this way.
        int targetWindowNo = propdata.getCurrentWindow();
        logger.info(">>> destroyWindow(targetWindowNo=" + targetWindowNo + ")");
        if (!propdata.getClaimed()) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_DISABLED] : not device enabled.");
            throw new JposException(JPOS_E_DISABLED, "not device enabled.");
        }
        if (propdata.getCurrentWindow() == 0) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_ILLEGAL] : Current Window is 0.");
            throw new JposException(JPOS_E_ILLEGAL, "Current Window is 0.");
        }
        try {
            // The thread is ended and removed before the window is removed. After this, control
            // always returns to window 0, whatever window was current before the destroyed one.
            currentThread.endThread();
            windowThreads.remove(new Integer(propdata.getCurrentWindow()));
            currentThread = (WindowThread) windowThreads.get(new Integer(0));
            logger.debug("Window " + currentThread.getNumber() + " : Thread is end");
            windows.remove(new Integer(propdata.getCurrentWindow()));
            currentWindow = (LineDisplayWindow) windows.get(new Integer(0));
            // Window 0's properties are pushed back into propdata, so properties such as the
            // cursor reflect window 0 again after the call.
            propdata = currentWindow.sendJavaPOSProperties(propdata);
            propdata.setCurrentWindow(0);
        } catch (Exception e) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_ILLEGAL] : internal error.", e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
        }
        logger.info("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[successful]");
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    private void scrollTextForLIUST53(int direction, int amount) throws Exception {
        // When the window and viewport have equal height (or width), there is no room to move the
        // viewport, so the window data itself is shifted instead.
        boolean isEqualHeight = currentWindow.getWindowRows() == currentWindow.getViewportHeight();
        boolean isEqualWidth = currentWindow.getWindowColumns() == currentWindow.getViewportWidth();
        logger.debug("isEqualHeight=" + isEqualHeight + ", isEqualWidth=" + isEqualWidth);

        // The viewport update, the device buffer update and the device writes all run under the
        // shared mutex, so another scroll cannot interleave its rows.
        synchronized (mutex) {
            switch (direction) {
                case 1:
                    if (!isEqualHeight) {
                        // Up lowers the viewport start row and down raises it; left raises the
                        // start column and right lowers it, so a left scroll shows columns further
                        // right.
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() - amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
                case 2:
                    if (!isEqualHeight) {
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() + amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
                case 3:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() + amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
                case 4:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() - amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
            }
            // Device buffers are refreshed on every scroll, but rows are written to the device
            // only when no marquee is active.
            deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
            if (propdata.getMarqueeType() == DISP_MT_NONE) {
                int i = 0;
                // baseRow is the end row, capped at the device height. On a 4-row device with
                // viewportRow 1 and height 2, 4-1=3 > 2 gives baseRow 3, so rows 1 and 2 are
                // written.
                int baseRow = propdata.getDeviceRows();
                if (propdata.getDeviceRows() - currentWindow.getViewportRow() > currentWindow.getViewportHeight())
                    baseRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                for (int j = currentWindow.getViewportRow(); j < baseRow; j++) {
                    // i indexes viewport rows from 0, while j indexes device rows from
                    // viewportRow; the two move together.
                    char[] chData = currentWindow.getViewportData()[i];
                    LIUST53CharaAttr[] chAttr = currentWindow.getViewAttr()[i];
                    // characters above 0x00ff take two columns
                    int dataLength = 0;
                    int l = 0;
                    for (l = 0; l < chData.length; l++) {
                        if (chData[l] > 0x00ff) {
                            dataLength += 2;
                        } else {
                            dataLength += 1;
                        }
                        // Stops once the counted width reaches the row length. For a 4-slot row
                        // "A", a char above 0x00ff, "B", "C", the widths are 1, 3, 4 and the loop
                        // stops at l=2, so three chars are written.
                        if (dataLength >= chData.length)
                            break;
                    }
                    // a wide char that would pass the row's length is left out
                    if (dataLength > chData.length)
                        l--;
                    char[] writeData = new char[l + 1];
                    LIUST53CharaAttr[] writeAttrData = new LIUST53CharaAttr[l + 1];
                    int k;
                    for (k = 0; k < writeData.length; k++) {
                        writeData[k] = chData[k];
                        writeAttrData[k] = chAttr[k];
                    }
                    // The cursor is set to the viewport's left column on each row, so each row's
                    // text starts at the viewport edge rather than where the previous write ended.
                    deviceMgr.setDeviceCursor(j, currentWindow.getViewportColumn());
                    logger.debug("writeDevice_4 = " + String.valueOf(chData));
                    deviceMgr.writeDevice(getWriteDeviceCommand(writeData, writeAttrData));
                    i++;
                }
                // Images move only when the window data itself was shifted in the scroll's
                // direction; when only the viewport moved, the image positions are left alone.
                if (direction <= 2 ? isEqualHeight : isEqualWidth) {
                    Hashtable images = currentWindow.getViewImages();
                    Enumeration e = images.keys();
                    while (e.hasMoreElements()) {
                        Integer id = (Integer) e.nextElement();
                        LIUST53ImageTable ld53 = (LIUST53ImageTable) images.get(id);
                        if (ld53 != null) {
                            try {
                                // A failure on one image is ignored so that the remaining images
                                // are still moved and drawn.
                                scrollImage(direction, amount, ld53);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    private void scrollTextForLIUWD111(int direction, int amount) throws Exception {
        boolean isEqualHeight = currentWindow.getWindowRows() == currentWindow.getViewportHeight();
        boolean isEqualWidth = currentWindow.getWindowColumns() == currentWindow.getViewportWidth();
        logger.debug("isEqualHeight=" + isEqualHeight + ", isEqualWidth=" + isEqualWidth);

        synchronized (mutex) {
            switch (direction) {
                case 1:
                    if (!isEqualHeight) {
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() - amount);
                        // Both the character viewport and the dot viewport are rebuilt, because
                        // this path writes both buffers to the device.
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
                case 2:
                    if (!isEqualHeight) {
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() + amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
                case 3:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() + amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
                case 4:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() - amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
            }
            // deviceDotViewData is refreshed alongside deviceViewData; the write loop below reads
            // both arrays at the same column positions.
            deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
            deviceDotViewData = currentWindow.updateDeviceDotViewData(deviceDotViewData, propdata);

            if (propdata.getMarqueeType() == DISP_MT_NONE) {
                int i = 0;
                int baseRow = propdata.getDeviceRows();
                if (propdata.getDeviceRows() - currentWindow.getViewportRow() > currentWindow.getViewportHeight())
                    baseRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                for (int j = currentWindow.getViewportRow(); j < baseRow; j++) {
                    String str = "";
                    // Each pass builds its string from row 0 of both device buffers over columns 0
                    // to 10. Where the dot buffer holds '.', the character and the dot are both
                    // appended, and otherwise only the character.
                    for (int k = 0; k < 11; k++) {
                        if (deviceDotViewData[0][k] == '.') {
                            str = str + LIUWD111StringChecking(deviceViewData[0][k]) + LIUWD111StringChecking(deviceDotViewData[0][k]);
                        } else {
                            str = str + LIUWD111StringChecking(deviceViewData[0][k]);
                        }
                    }
                    logger.debug("writeDevice_5 = " + str);
                    // A carriage return is sent before each line, so each string is written
                    // starting at the beginning of the device line.
                    deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                    deviceMgr.writeDevice(convertToBytes(str));
                    i++;
                }
            }
        }
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    private void scrollImage(int direction, int amount, LIUST53ImageTable table) throws Exception {
        // colAmount is never read; all movement is computed directly from the screen-mode tables
        // below.
        int colAmount = 0;
        switch (direction) {
            case 1:
                // Converts character steps into pixels as amount times (character height plus
                // vertical spacing) for the current screen mode; with height 16 and spacing 2,
                // scrolling up by 1 moves the image 18 pixels up.
                table.setPositionY(table.getPositionY() - (amount * (CHARA_HEIGHT_LIUST53[propdata.getScreenMode()] + CHARA_V_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
            case 2:
                table.setPositionY(table.getPositionY() + (amount * (CHARA_HEIGHT_LIUST53[propdata.getScreenMode()] + CHARA_V_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
            case 3:
                // Left lowers X and right raises X by amount times (character width plus
                // horizontal spacing) for the screen mode.
                table.setPositionX(table.getPositionX() - (amount * (CHARA_WIDTH_LIUST53[propdata.getScreenMode()] + CHARA_H_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
            case 4:
                table.setPositionX(table.getPositionX() + (amount * (CHARA_WIDTH_LIUST53[propdata.getScreenMode()] + CHARA_H_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
        }
        // The image is redrawn at its new position in the current window, using its original size
        // and data.
        drawImage(table.getPositionX(), table.getPositionY(), table.getOriginalWidth(), table.getOriginalHeight(), table.getImagedata(), currentWindow);
    }

	
	/**
	 * refreshWindow
	 * 
	 */
	public void refreshWindow(int windowNumber) throws JposException {
		// Checks run in a fixed order (claimed, enabled, no marquee, window exists), so a caller
		// that fails several of them gets the code of the first one only.
		logger.info(">>> " + "refreshWindow(WindowNo=" + windowNumber + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is marquee
		if (propdata.getMarqueeType() != LineDisplayConst.DISP_MT_NONE) {
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
			throw new JposException(JPOS_E_ILLEGAL,"this method cannot run when marquee mode.");
		}
		// Does WindowNo. exist
		if(!windows.containsKey(new Integer(windowNumber))) {
			// Window numbers are looked up as Integer keys, so the requested number must match a
			// key that is already in the windows table exactly.
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : WindowNo=" + windowNumber + " is not found.");
			throw new JposException(JPOS_E_ILLEGAL,"WindowNo=" + windowNumber + " is not found.");
		}

		// Property setting process to device
		try {
			/* Process to classify model */
			if (this.lineDisplayDiscernment.getModelName().equals("LIUST-53")) {
				/* Application specific process for LIUST-53 */
				refreshWindowLIUST53(windowNumber);
			} 
			/* Process to classify model */
			else if (this.lineDisplayDiscernment.getModelName().equals("WD-111")) {
				/* Application specific process for WD-111 */
				refreshWindowLIUWD111(windowNumber);
			}
			/* Other */
			else {
				/* Exclusion control */
				synchronized (mutex) {
					// Get and thread config from window thread mapping list
					currentThread = (WindowThread)windowThreads.get(new Integer(windowNumber));
					// Remove display windows 
					windows.remove(new Integer(propdata.getCurrentWindow()));
					// Add current window in window list
					windows.put(new Integer(propdata.getCurrentWindow()),currentWindow);
					// Current window is set from window list
					currentWindow = (LineDisplayWindow)windows.get(new Integer(windowNumber));
					// Property is given from current window
					propdata = currentWindow.sendJavaPOSProperties(propdata);
					// Current window is set
					propdata.setCurrentWindow(windowNumber);
					
					// Is marquee
					if ((propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) ) {
						// Data setting to device display
						// String display
						int j = 0;
						// The last device row written is bounded by both the device height and the
						// viewport's bottom edge. For example, with 2 device rows, viewport row 0
						// and viewport height 1, 2 - 0 > 1, so k becomes 1 and only row 0 is
						// written. With height 2 the test fails and k stays 2.
						int k = propdata.getDeviceRows();
						if ((propdata.getDeviceRows() - this.currentWindow.getViewportRow()) > this.currentWindow.getViewportHeight()) {
							k = this.currentWindow.getViewportRow() + this.currentWindow.getViewportHeight();
						} 
						

						String rowText = null;
						// i is the physical device row and starts at the viewport's top row, while
						// j indexes the viewport data from 0, so viewport line j lands on device
						// row viewportRow + j.
						for (int i = this.currentWindow.getViewportRow(); i < k; i++) {
													
							// Only when both the C-10LIU and Kanji flags are set does the line
							// come from the window's Kanji string. Otherwise the raw char row of
							// the viewport buffer is turned into a String.
							if ((IsC10LIUFlag == true) && (IsKanjiFlag == true)) {

								rowText = this.currentWindow.GetViewPortKanjiString(j);
							} else {
								rowText = String.valueOf(this.currentWindow.getViewportData()[j]);
							}
							logger.debug("rowText="+ rowText);

							// The cursor is placed at the viewport's left column on each row
							// before writing, so each line starts where the viewport starts rather
							// than at column 0.
							this.deviceMgr.setDeviceCursor(i, this.currentWindow.getViewportColumn());

							logger.debug("writeDevice_6 = "+ rowText);

							// The text goes through convertToBytes before reaching writeDevice, so
							// any character encoding step happens here and not in the window.
							this.deviceMgr.writeDevice(this.convertToBytes(rowText));	
							j++;
						}

					}

				}
			}

		} catch (ArrayIndexOutOfBoundsException exception) {
			// An index running past an array during the switch or the write is reported as
			// JPOS_E_ILLEGAL with the same "not found" message as a missing window number.
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : WindowNo=" + windowNumber + " is not found.",exception);
			throw new JposException(JPOS_E_ILLEGAL, "WindowNo=" + windowNumber + " is not found.", exception);
		} catch (Exception exception) {
			// Every other exception, including a JposException raised by the device manager or the
			// model-specific paths, is re-wrapped here as JPOS_E_ILLEGAL "internal error", so its
			// original code is not passed to the caller.
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : WindowNo=" + windowNumber + " is not found.",exception);
			throw new JposException(JPOS_E_ILLEGAL, "internal error",exception);
		}
		
		logger.info("<<< " + "refreshWindow(WindowNo=" + windowNumber + ") [successful]");
	}

	 
	/**
	 * Does the same window switch as the generic path, then writes each viewport row together with
	 * its LIUST53CharaAttr attributes and redraws the window's stored bitmap images. It runs
	 * entirely under mutex, and its exceptions are translated by refreshWindow.
	 */
	private void refreshWindowLIUST53(int windowNumber) throws Exception {
		/* Exclusion control */
		synchronized (mutex) {
			// Get and thread config from window thread mapping list
			currentThread = (WindowThread)windowThreads.get(new Integer(windowNumber));
			// Remove display windows
			windows.remove(new Integer(propdata.getCurrentWindow()));
			// Add current window in window list
			windows.put(new Integer(propdata.getCurrentWindow()),currentWindow);
			// Current window is set from window list
			currentWindow = (LineDisplayWindow)windows.get(new Integer(windowNumber));
			// Property is given from current window
			propdata = currentWindow.sendJavaPOSProperties(propdata);
			// Current window is set
			propdata.setCurrentWindow(windowNumber);
			// Is marquee
			if ((propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) ) {
						// Data setting to device display
						/* String display */
						int j = 0;
						// Same row bound as the generic path: k is the smaller of the device row
						// count and viewportRow + viewportHeight.
						int k = propdata.getDeviceRows();
						if ((propdata.getDeviceRows() - this.currentWindow.getViewportRow())
								 > this.currentWindow.getViewportHeight()) {
							k = this.currentWindow.getViewportRow()
									 + this.currentWindow.getViewportHeight();
						}
					
						char[] tmpChar = null;
						LIUST53CharaAttr[] tmpAttr = null;
						for (int i = this.currentWindow.getViewportRow(); i < k; i++) {
							/* Acquisition of display buffer & attribute for 1 line */
							tmpChar = this.currentWindow.getViewportData()[j];
							tmpAttr = this.currentWindow.getViewAttr()[j];
							/* Acquisition of effective display length */
							int len = 0;
							int l;
							// Counts display columns, taking a char above 0x00FF as two columns
							// and any other char as one, and stops once the count reaches the
							// row's array length. For example, with a length-4 row holding A, a
							// wide char, B, C: l=0 gives 1, l=1 gives 3, l=2 gives 4, and the loop
							// stops at l=2, so three chars (A, wide, B) are kept.
							for(l = 0; l < tmpChar.length; l++) {
								if(tmpChar[l] > 0x00FF) {
									len += 2;
								} else {
									len += 1;
								}
								if(len >= tmpChar.length) {
									break;
								}
							}
							// A wide char that would pass the row's length is left out.
							if(len > tmpChar.length) {
								l--;
							}
							/* Spare area for a character to be deleted */
							char[] spareChar = new char[l + 1];
							// The copies hold l + 1 entries, so the char that made the width reach
							// the limit is kept. The attribute array is trimmed to the same length
							// so that each char keeps its own attribute.
							LIUST53CharaAttr[] spareAttr = new LIUST53CharaAttr[l + 1];
							/* Effective data is copied. */
							for(int n = 0; n < spareChar.length; n++) {
								spareChar[n] = tmpChar[n];
								spareAttr[n] = tmpAttr[n];
							}
							// Each row is placed at device row i and the viewport's left column
							// before its command is written.
							this.deviceMgr.setDeviceCursor(i, this.currentWindow.getViewportColumn());
							
							logger.debug("writeDevice_7 = "+ String.valueOf(spareChar));
							// The command is built from the chars and their matching attributes
							// together, not from plain text, which is how attributes such as
							// reverse or blink reach this model.
							this.deviceMgr.writeDevice(this.getWriteDeviceCommand(spareChar, spareAttr));
							j++;
						}

					
						/* Display bitmap image in the viewport */
						Hashtable viewImages = this.currentWindow.getViewImages();
						// After the text rows, every image that the window holds is drawn again at
						// its stored position and original size, so images survive a window
						// switch.
						Enumeration enumeration = viewImages.keys();
				
						while(enumeration.hasMoreElements()) {
							/* Get LIUST53ImageTable for the view window */
							LIUST53ImageTable table = (LIUST53ImageTable)viewImages.get(enumeration.nextElement());
							/* Make sure the data was obtained */
							if(table != null) {
								/* Display bitmap using LIUST53ImageTable information */
								try {
								// A failure while drawing one image is swallowed, so the remaining
								// images are still drawn and the refresh still reports success.
								this.drawImage(table.getPositionX(), table.getPositionY(), table.getOriginalWidth(),
										 table.getOriginalHeight(), table.getImagedata(), this.currentWindow);
								} catch (Exception e) {
									// Drawing errors are ignored.
								}
							}
						}

					
			}
		} 
	}
	
	
	/**
	 * Does the same window switch, then asks the window to rebuild the character and decimal-point
	 * view arrays and sends one string per viewport row. No cursor positioning is done on this
	 * path.
	 */
	private void refreshWindowLIUWD111(int windowNumber) throws Exception {
		/* Exclusion control */
		synchronized (mutex) {
			// Get and thread config from window thread mapping list
			currentThread = (WindowThread)windowThreads.get(new Integer(windowNumber));
			// Remove display windows
			windows.remove(new Integer(propdata.getCurrentWindow()));
			// Add current window in window list
			windows.put(new Integer(propdata.getCurrentWindow()),currentWindow);
			// Current window is set from window list
			currentWindow = (LineDisplayWindow)windows.get(new Integer(windowNumber));
			// Property is given from current window
			propdata = currentWindow.sendJavaPOSProperties(propdata);
			// Current window is set
			propdata.setCurrentWindow(windowNumber);
			// Is marquee
			if ((propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) ) {
				

				// Data setting to device display
				// String display
				int j = 0;
				int k = propdata.getDeviceRows();
				if ((propdata.getDeviceRows() - this.currentWindow.getViewportRow()) > this.currentWindow.getViewportHeight()) {
					k = this.currentWindow.getViewportRow() + this.currentWindow.getViewportHeight();
				} 
				
				// On every pass the view arrays are recomputed from the current window and
				// propdata, and the string is built from row 0 of those arrays, whatever the value
				// of i.
				for (int i = this.currentWindow.getViewportRow(); i < k; i++) {
					// Data variable
					String rowText = "";

					// Device view data is updated.
					deviceViewData = this.currentWindow.
							updateDeviceViewData(deviceViewData, propdata);
					deviceDotViewData = this.currentWindow.
							updateDeviceDotViewData(deviceDotViewData, propdata);
					// Set device view array for WD-111
					for (int l = 0; l < 11; l++) {
						// A column whose dot array holds '.' emits its character followed by the
						// dot. For example, '1' with '.' in the dot array yields "1." and '2'
						// without a dot yields "2". Each char goes through LIUWD111StringChecking
						// before it is appended.
						if(deviceDotViewData[0][l] == '.'){					// Add to dot in case of decimal point
							rowText = rowText + LIUWD111StringChecking(deviceViewData[0][l])
							+ LIUWD111StringChecking(deviceDotViewData[0][l]);
						} else {
							rowText = rowText + LIUWD111StringChecking(deviceViewData[0][l]);
						}
					}
					

					logger.debug("writeDevice_8 = "+ rowText);
					// The whole line, covering the first 11 columns plus any inserted dots, is
					// converted and written in a single writeDevice call.
					this.deviceMgr.writeDevice(this.convertToBytes(rowText));	
					j++;
				}
				
				
			}
		} 
	 }
		


	/**
	 * defineGlyph
	 * 
	 */
	public void defineGlyph(int glyphNumber, byte[] glyphData) throws JposException {
		// Rejects the call unless the device is claimed and enabled and reports CapCustomGlyph.
		// The glyph data itself is left to defineGlyphAction.
		logger.info(">>> " + "defineGlyph(glyphCode=" + glyphNumber + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(!propdata.getCapCustomGlyph()) {
			logger.error("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ")[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}
		
		// Property setting process to device
		try {
			defineGlyphAction(glyphNumber, glyphData);
		} catch (Exception exception) {
			// Any failure from defineGlyphAction becomes JPOS_E_ILLEGAL with the cause attached.
			// No error line is logged on this path, unlike the checks above.
			throw new JposException(JPOS_E_ILLEGAL, "internal error", exception);
		}
		logger.info("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ") [successful]");
	}
		
	/**
	 * readCharacterAtCursor
	 * 
	 */
	public void readCharacterAtCursor(int[] characterNumber) throws JposException {
		// Runs the claim, enable and read-back capability checks. A device whose CapReadBack is
		// DISP_CRB_NONE is rejected with JPOS_E_ILLEGAL.
		logger.info(">>> " + "readCharacterAtCursor(cursorData=" + characterNumber + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(propdata.getCapReadBack() == LineDisplayConst.DISP_CRB_NONE) {
			logger.error("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ")[JPOS_E_ILLEGAL] : not supported.");
 			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}

		logger.info("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ") [successful]");
	}
		
	/**
	 * displayBitmap
	 * 
	 */
	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		// Beyond claim, enable and CapBitmap, this call is refused during an active marquee (only
		// DISP_MT_NONE and DISP_MT_INIT pass), when InterCharacterWait is nonzero, or when the
		// viewport does not cover the whole window.
		logger.info(">>> " + "displayBitmap(fileName=" + fileName + ", width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(!propdata.getCapBitmap()) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}
		// Is marquee
		if ((propdata.getMarqueeType() != LineDisplayConst.DISP_MT_NONE) && (propdata.getMarqueeType() != LineDisplayConst.DISP_MT_INIT)) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
 			throw new JposException(JPOS_E_ILLEGAL,"this method cannot run when marquee mode.");
		}
		// Is teletype
		if (propdata.getInterCharacterWait() != 0) {
			// Any nonzero InterCharacterWait counts as teletype mode here, so callers must set it
			// back to 0 before displaying a bitmap.
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : this method cannot run when immidiate mode.");
 			throw new JposException(JPOS_E_ILLEGAL,"this method cannot run when teletype mode.");
		}
		// Is Window size
		if (((this.currentWindow.getViewportWidth() != this.currentWindow.getWindowColumns()) ||
				(this.currentWindow.getViewportHeight() != this.currentWindow.getWindowRows()))) {
			// Both the viewport width must equal the window's columns and the viewport height must
			// equal its rows. A scrolled or partial viewport fails even if only one dimension
			// differs.
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : invalid window size.");
			throw new JposException(JPOS_E_ILLEGAL,"invalid window size.");
		}
		// Process to device
		try {
			displayBitmapAction(fileName, width, alignmentX, alignmentY);
		} catch (Exception exception) {
			// The cause is not attached and no error is logged, so the JposException alone does
			// not show why displayBitmapAction failed.
			throw new JposException(JPOS_E_ILLEGAL, "internal error.");
		}
		logger.info("<<< " + "displayBitmap(fileName=" + fileName + ", width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ") [successful]");
	}
		
	/**
	 * setBitmap
	 * 
	 */
	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		// Only the claim, enable and CapBitmap checks apply here. The marquee, teletype and
		// window-size rules of displayBitmap are not checked before setBitmapAction.
		logger.info(">>> " + "setBitmap(bitmapNumber=" + bitmapNumber + ", fileName=" + fileName + ", Width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(!propdata.getCapBitmap()) {
			logger.error("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ")[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}
		// Property setting process to device
		try {
			setBitmapAction(bitmapNumber, fileName, width, alignmentX, alignmentY);
		} catch (Exception exception) {
			throw new JposException(JPOS_E_ILLEGAL, "internal error.");
		}
		logger.info("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ", fileName=" + fileName + ", Width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ") [successful]");
	}
		
	/**
	 * JavaPOS Property : DeviceServiceDescription
	 * 
	 */
	public String getDeviceServiceDescription() throws JposException {
		return propdata.getDeviceServiceDescription();
	}
	
	/**
	 * JavaPOS Property : DeviceServiceVersion
	 * 
	 */
	public int getDeviceServiceVersion() throws JposException {
		return propdata.getDeviceServiceVersion();
	}
	
	/**
	 * JavaPOS Property : PhysicalDeviceDescription
	 * 
	 */
	public String getPhysicalDeviceDescription() throws JposException {
		// The device manager is queried on every call and the answer is cached in propdata before
		// it is returned, so the value reflects the device at call time.
		propdata.setPhysicalDeviceDescription(this.deviceMgr.getPhysicalDeviceDescription());
		return propdata.getPhysicalDeviceDescription();
	}
	
	/**
	 * JavaPOS Property : PhysicalDeviceName
	 * 
	 */
	public String getPhysicalDeviceName() throws JposException {
		propdata.setPhysicalDeviceName(this.deviceMgr.getPhysicalDeviceName());
		return propdata.getPhysicalDeviceName();
	}

	/**
	 * JavaPOS Property : CapCompareFirmwareVersion
	 * 
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException {
		propdata.setCapCompareFirmwareVersion(this.deviceMgr.getCapCompareFirmwareVersion());
		return propdata.getCapCompareFirmwareVersion();
	}

	/**
	 * JavaPOS Property : CapPowerReporting
	 * 
	 */
	public int getCapPowerReporting() throws JposException {
		// The same pattern of querying the device and caching the answer: propdata's
		// CapPowerReporting is overwritten by the device manager's answer on each read.
		propdata.setCapPowerReporting(this.deviceMgr.getCapPowerReporting());
		return propdata.getCapPowerReporting();
	}
	
	/**
	 * JavaPOS Property : CapStatisticsReporting
	 * 
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		propdata.setCapStatisticsReporting(this.deviceMgr.getCapStatisticsReporting());
		return propdata.getCapStatisticsReporting();
	}

	/**
	 * JavaPOS Property : CapUpdateFirmware
	 * 
	 */
	public boolean getCapUpdateFirmware() throws JposException {
		propdata.setCapUpdateFirmware(this.deviceMgr.getCapUpdateFirmware());
		return propdata.getCapUpdateFirmware();
	}

	/**
	 * JavaPOS Property : CapUpdateStatistics
	 * 
	 */
	public boolean getCapUpdateStatistics() throws JposException {
		propdata.setCapUpdateStatistics(this.deviceMgr.getCapUpdateStatistics());
		return propdata.getCapUpdateStatistics();
	}

	/**
	 * JavaPOS Property : CheckHealthText
	 * 
	 */
	public String getCheckHealthText() throws JposException {
		return propdata.getCheckHealthText();
	}

	/**
	 * JavaPOS Property : Claimed
	 * 
	 */
	public boolean getClaimed() throws JposException {
		return propdata.getClaimed();
	}

	/**
	 * JavaPOS Property : DeviceEnabled
	 * 
	 */
	public boolean getDeviceEnabled() throws JposException {
		return propdata.getDeviceEnabled();
	}
	
	/**
	 * JavaPOS Property : DeviceEnabled
	 * 
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// A closed service is rejected with JPOS_E_ILLEGAL before the claim is checked, so a
		// closed service never reports JPOS_E_NOTCLAIMED.
		logger.info(">>> " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ")");
		// Is service open
		if(propdata.getState() == JPOS_S_CLOSED) {
			logger.error("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled +  ")[JPOS_E_ILLEGAL] : error. Service is not open.");
			throw new JposException(JPOS_E_ILLEGAL, "error. Service is not open.");
		}
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Set device enabled
		try {
			// Property is given from current window
			propdata = currentWindow.sendJavaPOSProperties(propdata);
			// propdata is first refreshed from the current window. Asking for the state the device
			// is already in then returns early, without clearing, disabling or reading the power
			// state.
			if (deviceEnabled == propdata.getDeviceEnabled()) {
				logger.info("<<< " + "setDeviceEnabled(deviceEnabled=" + deviceEnabled + ") [successful(same value)]");
				return;
			} else {
				if (deviceEnabled) {
					// When initialization and return from disabled
					if (this.clearEnableFlag == true) {
						// The screen is cleared on enable only while clearEnableFlag is set.
						// Resetting the flag means later enables leave the display contents alone
						// until something sets it again.
						this.deviceMgr.clearDisplay();
						this.clearEnableFlag = false;
					}
					
				} else {
					// When the status is changed to "Disabled"
					this.deviceMgr.disableDevice();
				}
				
				// Set parameters
				propdata.setPowerState(this.deviceMgr.getPowerState());
				// DeviceEnabled is recorded only after the device call and the power-state read
				// succeed, so a failure in either leaves the property at its old value.
				propdata.setDeviceEnabled(deviceEnabled);
				
			}
		} catch (Exception exception) {
			logger.error("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ")[JPOS_E_ILLEGAL] : internal error.",exception);
			throw new JposException(JPOS_E_ILLEGAL,"internal error.",exception);
		} 
		
		logger.info("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ") [successful]");

	}
		
	/**
	 * JavaPOS Property : FreezeEvents
	 * 
	 */
	public boolean getFreezeEvents() throws JposException {
		return propdata.getFreezeEvents();
	}

	/**
	 * JavaPOS Property : FreezeEvents
	 * 
	 */
	public void setFreezeEvents(boolean freezeFlag) throws JposException {
		// Only the cached propdata flag changes. No device call is made when events are frozen or
		// thawed.
		logger.info(">>> " + "setFreezeEvents(freezeFlag=" + freezeFlag + ")");
		try {
			propdata.setFreezeEvents(freezeFlag);
		} catch (Exception e) {
			logger.error("<<< " + "setFreezeEvents(freezeFlag=" + freezeFlag + ")[failure(Exception)]",e);
			// A failure is reported with error code 106 and extended code 0, with the cause
			// attached.
			throw new JposException(106,0,"internal error.",e);
		} 
		logger.info(">>> " + "setFreezeEvents(freezeFlag=" + freezeFlag + ") [successful]");
	}
		
	/**
	 * JavaPOS Property : PowerNotify
	 * 
	 */
	public int getPowerNotify() throws JposException {
		// PowerNotify is returned from propdata as stored. Unlike the capability getters above,
		// the device manager is not queried.
		return propdata.getPowerNotify();
	}


//----------------------------------------------------------------------------
// JavaPOSメソッド
//----------------------------------------------------------------------------

  /**
   * <p>電源状態の通知を設定します。</p>
   */
  public void setPowerNotify(int jpos_setvalue) throws JposException {

    // 引数のＮＬＳを行う
    String nlsLog = new String("");
    // Builds the log text only: a known value gets its constant name in braces followed by its
    // number, and any other value is logged as the bare number, so an invalid argument is still
    // readable in the log.
    switch (jpos_setvalue){
    case JPOS_PN_DISABLED:
      nlsLog = "{JPOS_PN_DISABLED}" + jpos_setvalue ;
      break;
    case JPOS_PN_ENABLED:
      nlsLog = "{JPOS_PN_ENABLED}" + jpos_setvalue ;
      break;
    default:
      nlsLog = "" + jpos_setvalue ;
      break;
    }

    logger.info(">>> setPowerNotify(strArg0=" + nlsLog + ")");

    // サポートしていない場合、JPOS_E_ILLEGALをエラー発行
    if (jpos_setvalue == JPOS_PN_ENABLED && deviceMgr.getCapPowerReporting() == 0) {
      // Reached only when enabling was asked for and deviceMgr reports a power-reporting
      // capability of 0. This check runs before the same-value check, so an unsupported enable
      // fails even before propdata is consulted.
      logger.error("<<< setPowerNotify(" + nlsLog +") error. not support.");
      throw new JposException(JPOS_E_ILLEGAL,"not support.");
    }

    // 同じ値の場合は何もしない
    if( jpos_setvalue == propdata.getPowerNotify() ){
      // A value equal to the stored one returns early, before the range check, so repeating the
      // current setting never touches propdata.
      logger.info("<<< setPowerNotify(" + nlsLog +") successful.(same value)");
      return;
    }

    // 下記以外は例外を返す
    if (!(        (jpos_setvalue == JPOS_PN_DISABLED)
               || (jpos_setvalue == JPOS_PN_ENABLED))){
      // Only the two named constants pass, so any other number ends here with JPOS_E_ILLEGAL.
      logger.error("<<< setPowerNotify(" + nlsLog +") error. parameter error.");
      throw new JposException(JPOS_E_ILLEGAL,"parameter error.");
    }

    try{
      // Only propdata is changed; no call reaches deviceMgr from this setter.
      propdata.setPowerNotify(jpos_setvalue);
    } catch (Exception e) { 
      logger.error("<<< setPowerNotify(" + nlsLog +")[JPOS_E_ILLEGAL] : internal error." ,e);
      // Any failure from the property store is rethrown as JPOS_E_ILLEGAL with extended code 0 and
      // the original exception as cause.
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }

    logger.info("<<< setPowerNotify(strArg0=" + nlsLog + ") [successful]");
  }

  /**
   * <p>デバイスの電源状態を返します。</p>
   */
  public int getPowerState() throws JposException {
    return propdata.getPowerState();
  }

  /**
   * <p>デバイスの状態を返します。</p>
   */
  public int getState() throws JposException {
    return propdata.getState();
  }

  /**
   * <p>デバイスが点滅表示できるかどうか。</p>
   */
  public int getCapBlink() throws JposException {
    // Capability getters all follow this pattern: query deviceMgr, store the value in propdata,
    // return the stored value. Setters such as setBlinkRate read the cached propdata capability
    // rather than deviceMgr, so the cache holds whatever was last written into it, for example by
    // these getters.
    propdata.setCapBlink(    deviceMgr.getCapBlink() );
    return propdata.getCapBlink();
  }

  /**
   * <p>ユーザ定義のイメージをデバイスに表示できるかどうか。</p>
   */
  public boolean getCapBitmap() throws JposException {
    propdata.setCapBitmap(    deviceMgr.getCapBitmap() );
    return propdata.getCapBitmap();
  }

  /**
   * <p>デバイスが、キャラクター点滅速度を設定できるかどうか。</p>
   */
  public boolean getCapBlinkRate() throws JposException {
    propdata.setCapBlinkRate(    deviceMgr.getCapBlinkRate() );
    return propdata.getCapBlinkRate();
  }

  /**
   * <p>表示デバイスが、デバイスの輝度を設定できるかどうか。</p>
   */
  public boolean getCapBrightness() throws JposException {
    propdata.setCapBrightness(    deviceMgr.getCapBrightness() );
    return propdata.getCapBrightness();
  }

  /**
   * <p>どの文字セットがこのデバイスでサポートされているのかを表します。</p>
   */
  public int getCapCharacterSet() throws JposException {
    propdata.setCapCharacterSet( deviceMgr.getCapCharacterSet() );
    return propdata.getCapCharacterSet();
  }

  /**
   * <p>表示デバイスでどのタイプのカーソルがサポートされているのかを表します。</p>
   */
  public int getCapCursorType() throws JposException {
    // The cached cursor-type capability is later tested by setCursorType, both for 0 and for its
    // lowest bit.
    propdata.setCapCursorType(deviceMgr.getCapCursorType());
    return propdata.getCapCursorType();
  }

  /**
   * <p>ユーザ定義のカスタム文字を表示できるかどうかを表します。</p>
   */
  public boolean getCapCustomGlyph() throws JposException {
    propdata.setCapCustomGlyph(deviceMgr.getCapCustomGlyph());
    return propdata.getCapCustomGlyph();
  }

  /**
   * <p>デバイスで記述子の制御がサポートされているかどうかを表します。</p>
   */
  public boolean getCapDescriptors() throws JposException {
    propdata.setCapDescriptors(deviceMgr.getCapDescriptors());
    return propdata.getCapDescriptors();
  }

  /**
   * <p>マーキーがｘ方向にサポートされているかどうかを表します。</p>
   */
  public boolean getCapHMarquee() throws JposException {
    propdata.setCapHMarquee(deviceMgr.getCapHMarquee());
    return propdata.getCapHMarquee();
  }

  /**
   * <p>デバイスの文字間待ち時間を設定できるかどうかを示します。</p>
   */
  public boolean getCapICharWait() throws JposException {
    propdata.setCapICharWait(deviceMgr.getCapICharWait());
    return propdata.getCapICharWait();
  }

  /**
   * <p>表示される実際の文字コードをマップすることができるかどうかを表します。</p>
   */
  public boolean getCapMapCharacterSet() throws JposException {
    propdata.setCapMapCharacterSet(deviceMgr.getCapMapCharacterSet());
    return propdata.getCapMapCharacterSet();
  }

  /**
   * <p>表示内容の読み取りのサポート状況を表します。</p>
   */
  public int getCapReadBack() throws JposException {
    propdata.setCapReadBack(deviceMgr.getCapReadBack());
    return propdata.getCapReadBack();
  }

  /**
   * <p>反転表示のサポート状況を表します。</p>
   */
  public int getCapReverse() throws JposException {
    propdata.setCapReverse(deviceMgr.getCapReverse());
    return propdata.getCapReverse();
  }

  /**
   * <p>スクリーンモードを変更可能かどうかを表します。</p>
   */
  public boolean getCapScreenMode() throws JposException {
    propdata.setCapScreenMode(deviceMgr.getCapScreenMode());
    return propdata.getCapScreenMode();
  }

  /**
   * <p>マーキーがｙ方向にサポートされているかどうかを表します。</p>
   */
  public boolean getCapVMarquee() throws JposException {
    propdata.setCapVMarquee(deviceMgr.getCapVMarquee());
    return propdata.getCapVMarquee();
  }

  /**
   * <p>点滅しているキャラクタの点滅速度。</p>
   */
  public int getBlinkRate() throws JposException {
    // Unlike the capability getters, plain property getters return the cached propdata value with
    // no device query.
    return propdata.getBlinkRate();
  }

  /**
   * <p>現在使用されている文字セット</p>
   */
  public int getCharacterSet() throws JposException {
    return propdata.getCharacterSet();
  }

  /**
   * <p>このデバイスでサポートされている文字セットのリストです。</p>
   */
  public String getCharacterSetList() throws JposException {
    return propdata.getCharacterSetList();
  }

  /**
   * <p>現在のセッティングのアクティブカラム数を表します。</p>
   */
  public int getColumns() throws JposException {
    // Active column count for the selected window; setCursorColumn bounds its argument by this
    // value, not by getDeviceColumns.
    return propdata.getColumns();
  }

  /**
   * <p>現在のウィンドウ番号。</p>
   */
  public int getCurrentWindow() throws JposException {
    // The number stored by setCurrentWindow after it has reloaded propdata from the chosen
    // controller.
    return propdata.getCurrentWindow();
  }

  /**
   * <p>カーソルカラム。</p>
   */
  public int getCursorColumn() throws JposException {
    return propdata.getCursorColumn();
  }

  /**
   * <p>カーソルロウ。</p>
   */
  public int getCursorRow() throws JposException {
    return propdata.getCursorRow();
  }

  /**
   * <p>カーソル描画タイプ。</p>
   */
  public int getCursorType() throws JposException {
    return propdata.getCursorType();
  }

  /**
   * <p>カーソル状態。</p>
   */
  public boolean getCursorUpdate() throws JposException {
    return propdata.getCursorUpdate();
  }

  /**
   * <p>定義されたユーザーグリフのリストです。</p>
   */
  public String getCustomGlyphList() throws JposException {
    return propdata.getCustomGlyphList();
  }

  /**
   * <p>デバイス輝度。</p>
   */
  public int getDeviceBrightness() throws JposException {
    return propdata.getDeviceBrightness();
  }

  /**
   * <p>デバイスに実際に存在するカラムの数。</p>
   */
  public int getDeviceColumns() throws JposException {
    // The size held in propdata: the device's at open, and the screen mode's after setScreenMode.
    return propdata.getDeviceColumns();
  }

  /**
   * <p>デバイスの記述子の数。</p>
   */
  public int getDeviceDescriptors() throws JposException {
    propdata.setDeviceDescriptors(deviceMgr.getDeviceDescriptors());
    return propdata.getDeviceDescriptors();
  }

  /**
   * <p>デバイスに実際に存在する行数。</p>
   */
  public int getDeviceRows() throws JposException {
    return propdata.getDeviceRows();
  }

  /**
   * <p>デバイスがサポートしているウインドウの数を表します。</p>
   */
  public int getDeviceWindows() throws JposException {
    propdata.setDeviceWindows(deviceMgr.getDeviceWindows());
    return propdata.getDeviceWindows();
  }

  /**
   * <p>マッピングされたグリフのピクセルでの高さ。</p>
   */
  public int getGlyphHeight() throws JposException {
    return propdata.getGlyphHeight();
  }

  /**
   * <p>マッピングされたグリフのピクセルでの幅。</p>
   */
  public int getGlyphWidth() throws JposException {
    return propdata.getGlyphWidth();
  }

  /**
   * <p>文字間待ち時間。</p>
   */
  public int getInterCharacterWait() throws JposException {
    return propdata.getInterCharacterWait();
  }

  /**
   * <p>デバイスでマップされた文字セットの値。</p>
   */
  public boolean getMapCharacterSet() throws JposException {
    return propdata.getMapCharacterSet();
  }

  /**
   * <p>マーキーのフォーマット。</p>
   */
  public int getMarqueeFormat() throws JposException {
    return propdata.getMarqueeFormat();
  }

  /**
   * <p>マーキーを繰り返す際の待ち時間。</p>
   */
  public int getMarqueeRepeatWait() throws JposException {
    return propdata.getMarqueeRepeatWait();
  }

  /**
   * <p>このウインドウに存在するマーキーのタイプ。</p>
   */
  public int getMarqueeType() throws JposException {
    return propdata.getMarqueeType();
  }

  /**
   * <p>マーキーの単位待ち時間。</p>
   */
  public int getMarqueeUnitWait() throws JposException {
    return propdata.getMarqueeUnitWait();
  }

  /**
   * リクエストされた文字をレンダリングする画素の最大値（水平)。
   */
  public int getMaximumX() throws JposException {
    // Same refresh-then-read pattern, reached through this.deviceMgr.
    propdata.setMaximumX(this.deviceMgr.getMaximumX());
    return propdata.getMaximumX();
  }

  /**
   * リクエストされた文字をレンダリングする画素の最大値（垂直)。
   */
  public int getMaximumY() throws JposException {
    propdata.setMaximumY(this.deviceMgr.getMaximumY());
    return propdata.getMaximumY();
  }

  /**
   * 使用するデバイスのアクティブな行数。
   */
  public int getRows() throws JposException {
    // Active row count; setCursorRow bounds its argument by this value.
    return propdata.getRows();
  }

  /**
   * <p>スクリーンのサイズ。</p>
   */
  public int getScreenMode() throws JposException {
    return propdata.getScreenMode();
  }

  /**
   * <p>このデバイスでサポートされているすべてのスクリーンサイズの文字列。</p>
   */
  public String getScreenModeList() throws JposException {
    // The mode list is refreshed from deviceMgr on every call.
    propdata.setScreenModeList(deviceMgr.getScreenModeList());
    return propdata.getScreenModeList();
  }

  /**
   * <p>点滅しているキャラクタの点滅速度を設定します。</p>
   */
  public void setBlinkRate(int blinkRate) throws JposException {
  	
    // Checks run in a fixed order of claimed, enabled, capability, so an unclaimed device always
    // reports JPOS_E_NOTCLAIMED even when the capability is also missing.
    logger.info(">>> setBlinkRate(blinkRate="+blinkRate+")");
    if (!(propdata.getClaimed())) {
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }
    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }
    // Reads the cached capability in propdata rather than asking deviceMgr.
    if (!(propdata.getCapBlinkRate())){
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }

    try{
      // The rate is stored in propdata exactly as given; any exception the store throws becomes
      // JPOS_E_ILLEGAL.
      propdata.setBlinkRate(blinkRate);
    }catch(Exception e){
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
    }
    logger.info("<<< setBlinkRate(blinkRate="+blinkRate+") [successful]");
  }

  /**
   * <p>現在使用されている文字セットを設定します。</p>
   */
  public void setCharacterSet(int characterSet) throws JposException {

    logger.info(">>> setCharacterSet(characterSet="+characterSet+")");
    if (!(propdata.getClaimed())) {
      logger.error("<<< setCharacterSet(characterSet="+characterSet+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }
    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setCharacterSet(characterSet="+characterSet+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    try{
      // Work is delegated to setCharacterSetAction after the claim and enable checks; any
      // exception it raises is wrapped as JPOS_E_ILLEGAL without an error log here.
      setCharacterSetAction(characterSet);
    }catch (Exception e) {
      throw new JposException(JPOS_E_ILLEGAL,"internal error.",e);
    }
    logger.info("<<< setCharacterSet(characterSet="+characterSet+") [successful]");
  }

  /**
   * <p>現在のウインドウ番号を設定します。</p>
   */
  public void setCurrentWindow(int windowNo) throws JposException {
    logger.info("<<< setCurrentWindow(WindowNo="+windowNo+")");

    // Keys are boxed Integers, so lookup uses value equality; an unknown number is rejected before
    // the lock is taken.
    if( !windows.containsKey( new Integer(windowNo ) )){
      logger.error("<<< setCurrentWindow(WindowNo="+windowNo+")[JPOS_E_ILLEGAL] : WindowNo="+windowNo+" is not found.");
      throw new JposException(JPOS_E_ILLEGAL,"WindowNo="+windowNo+" is not found.");
    }

    try{
      // The swap runs under the shared mutex so the cursor and wait setters never see a controller
      // and propdata from different windows.
      synchronized( mutex ){
        // Hashtable.get returns null for a number with no thread entry, so currentThread can
        // become null even though the window exists.
        currentThread = (WindowThread)windowThreads.get(new Integer(windowNo));

        // 現在のウィンドウを書き戻してから切り替える
        windows.remove(new Integer(propdata.getCurrentWindow()));
        // Writes the outgoing controller back under the current number before switching. Example:
        // moving from window 0 to 2 re-stores the controller at key 0, then fetches key 2. If
        // currentWindow is still null, Hashtable.put throws NullPointerException, which surfaces
        // as internal error.
        windows.put(new Integer(propdata.getCurrentWindow()), currentWindow);
        
        currentWindow = (LineDisplayWindow)windows.get(new Integer(windowNo));
        // propdata is replaced by whatever the new controller returns, so every later getter reads
        // the selected window's values.
        propdata = currentWindow.sendJavaPOSProperties(propdata);

        // Set after the reload so the requested number overrides any window number carried in the
        // returned properties.
        propdata.setCurrentWindow( windowNo );
      }
    }
    catch( java.lang.ArrayIndexOutOfBoundsException e ){
      // An index failure inside the swap is reported with the same not-found message as an unknown
      // key.
      logger.error("<<< setCurrentWindow(WindowNo="+windowNo+")[JPOS_E_ILLEGAL] : WindowNo="+windowNo+" is not found.",e);
      throw new JposException(JPOS_E_ILLEGAL,"WindowNo="+windowNo+" is not found.",e);
    }
    catch( Exception e ){
      logger.error("<<< setCurrentWindow(WindowNo="+windowNo+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
    }
    logger.info("<<< setCurrentWindow(WindowNo="+windowNo+") [successful]");
  }

  /**
   * <p>次のデータを表示するためのカーソルカラムを設定します。</p>
   */
  public void setCursorColumn(int cursorColumn) throws JposException {

    logger.info(">>> setCursorColumn(cursorColumn="+cursorColumn+")");
    synchronized(mutex){
      // Valid columns run from 0 to columns minus 1; with 20 columns, 19 passes and 20 fails, and
      // with 0 columns every value fails. The check sits inside the lock so a concurrent window
      // switch cannot change the bound mid-check.
      if (cursorColumn < 0 || cursorColumn > propdata.getColumns() - 1) {
          logger.error("<<< setCursorColumn(cursorColumn="+cursorColumn+")[JPOS_E_ILLEGAL] : 'column' param(s) invalid");
          throw new JposException(JPOS_E_ILLEGAL,"'column' param(s) invalid");
        }
      
      try{
        // The controller is updated first, the device cursor is moved only when claimed (using the
        // row from propdata and the column read back from the controller), and propdata is written
        // last, so after a failure propdata still holds the old column.
        currentWindow.setCursorColumn(cursorColumn);
        if( propdata.getClaimed() ){
          setCursorPosition(propdata.getCursorRow(), currentWindow.getCursorColumn(), currentWindow);
        }
        propdata.setCursorColumn(cursorColumn);
      }catch(Exception e){
        logger.error("<<< setCursorColumn(cursorColumn="+cursorColumn+")[JPOS_E_ILLEGAL] : internal error." ,e);
        throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
      }
    }
    logger.info("<<< setCursorColumn(cursorColumn="+cursorColumn+") [successful]");
  }

  /**
   * <p>次のデータを表示するためのカーソルロウを設定します。</p>
   */
  public void setCursorRow(int cursorRow) throws JposException {

    logger.info(">>> setCursorRow(cursorRow="+cursorRow+")");

    synchronized(mutex){
      // Same bound for rows: with 4 rows, 0 to 3 pass and 4 fails.
      if (cursorRow < 0 || cursorRow > propdata.getRows() - 1) {
          logger.error("<<< setCursorRow(cursorRow="+cursorRow+")[JPOS_E_ILLEGAL] : 'row' param(s) invalid");
          throw new JposException(JPOS_E_ILLEGAL,"'row' param(s) invalid");
        }
      
      try{
        currentWindow.setCursorRow(cursorRow);
        if( propdata.getClaimed() ){
          // Mirror of setCursorColumn: row read back from the controller, column taken from
          // propdata.
          setCursorPosition(currentWindow.getCursorRow(), propdata.getCursorColumn(), currentWindow);
        }
        propdata.setCursorRow(cursorRow);
      }catch(Exception e){
        logger.error("<<< setCursorRow(cursorRow="+cursorRow+")[JPOS_E_ILLEGAL] : internal error." ,e);
        throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
      }
    }
    logger.info("<<< setCursorRow(cursorRow="+cursorRow+") [successful]");
  }

  /**
   * <p>カーソル描画タイプを設定します。</p>
   */
  public void setCursorType(int cursorType) throws JposException {

    logger.info(">>> setCursorType(cursorType="+cursorType+")");

    if (!(propdata.getClaimed())) {
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }

    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    if( propdata.getCapCursorType() == 0 ){
      // A capability of 0 means no cursor types are supported, so any request fails.
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    // 最下位ビットが立っている場合も変更不可とする
    if ((propdata.getCapCursorType() & 1) == 1){
      // Reached for any odd capability value: 7 ends here while 6 passes both checks.
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }

    try{
      // The requested type itself is not range-checked here; setCursorTypeAction receives it as
      // given, and its failures become JPOS_E_ILLEGAL with extended code 0.
      setCursorTypeAction(cursorType);
    }catch(Exception e){
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }
    logger.info("<<< setCursorType(cursorType="+cursorType+") [successful]");
  }

  /**
   * <p>カーソル状態を設定します。</p>
   * プロパティに格納し、現在のウィンドウに通知します。
   */
  public void setCursorUpdate(boolean cursorUpdate) throws JposException {
    logger.info(">>> setCursorUpdate(cursorUpdate="+cursorUpdate+")");

    try{
      // No claim or enable checks apply. propdata is written before the controller, so if the
      // controller throws, propdata already holds the new value.
      propdata.setCursorUpdate(cursorUpdate);
      currentWindow.setCursorUpdate(cursorUpdate);
    } catch (Exception e) {
      logger.error("<<< setCursorUpdate("+cursorUpdate+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }
    logger.info("<<< setCursorUpdate(cursorUpdate="+cursorUpdate+") [successful]");
  }

  /**
   * <p>デバイス輝度を設定します。</p>
   */
  public void setDeviceBrightness(int deviceBrightness) throws JposException {

    logger.info(">>> setDeviceBrightness(deviceBrightness="+deviceBrightness+")");

    if (!(propdata.getClaimed())) {
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }

    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    if (!(propdata.getCapBrightness())){
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    // The bound is inclusive: 0 and 100 pass, while -1 and 101 fail.
    if (deviceBrightness < 0 || deviceBrightness > 100 ) {
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_ILLEGAL] : deviceBrightness is not between from 0 to 100.");
      throw new JposException(JPOS_E_ILLEGAL,"deviceBrightness is not between from 0 to 100.");
    }

    try{
      // propdata is written before the device; if deviceMgr throws, the new brightness stays in
      // propdata although the caller gets an exception.
      propdata.setDeviceBrightness(deviceBrightness);
      deviceMgr.setDeviceBrightness(deviceBrightness);
    }catch(Exception e){
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }

    logger.info("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+") [successful]");
  }

  /**
   * <p>文字間待ち時間を設定します。</p>
   */
  public void setInterCharacterWait(int interCharacterWait) throws JposException {

    logger.info(">>> setInterCharacterWait(interCharacterWait="+interCharacterWait+")");

    // Only capability and sign are checked, with no claim or enable test, so 0 is accepted as a
    // valid wait.
    if (!(propdata.getCapICharWait())){
      logger.error("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    if (interCharacterWait < 0 ) {
      logger.error("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+")[JPOS_E_ILLEGAL] : parameter invalid.");
      throw new JposException(JPOS_E_ILLEGAL,"parameter invalid.");
    }

    try{
      synchronized( mutex ){
        // The controller is updated before propdata, both under the mutex so a window switch
        // cannot land between the two writes.
        currentWindow.setInterCharacterWait(interCharacterWait);
        propdata.setInterCharacterWait(interCharacterWait);
      }
    }catch(Exception e){
      logger.error("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+")[JPOS_E_ILLEGAL] : internal error." ,e); 
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e); 
    }
    logger.info("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+") [successful]"); 
  }

  /**
   * <p>このデバイスがdisplayText を呼び出す場合に
   * 実際に表示される文字に、文字コードを割り当てるか否かを設定します。</p>
   */
  public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
	
    logger.info(">>> setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")");

    if (!(propdata.getClaimed())) {
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }

    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    // Checks the cached capability in propdata, as the other setters do.
    if (!(propdata.getCapMapCharacterSet())){
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    try{
      // Only the stored flag changes; no controller or deviceMgr call is made here.
      propdata.setMapCharacterSet(mapCharacterSet);
    } catch (Exception e) {
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
    }
    logger.info("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+") [successful]");
  }


    /** 
     * It sets the format of the scrolling character.
     *
     * @param marqueeFormat the format of the scrolling character. 
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeFormat(int marqueeFormat) throws JposException
    {
        logger.info(">>> setMarqueeFormat(marqueeFormat=" + marqueeFormat + ")");

        // Only the walk and place formats are accepted. Any other value throws before anything is
        // written, so a rejected call leaves both the window and propdata unchanged. No claimed or
        // enabled check is made here.
        if (marqueeFormat != DISP_MF_WALK && marqueeFormat != DISP_MF_PLACE)
        {
            // not supported
            logger.error("<<< setMarqueeFormat(marqueeFormat=" + marqueeFormat
                         + ")[JPOS_E_ILLEGAL] : param invalid");

            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // save the output data for display
        try
        {
            // The window is written before propdata. If the window call throws, propdata keeps its
            // old value and the caller sees JPOS_E_ILLEGAL. Any exception raised here, including
            // one from a null current window, ends up in the catch below.
            currentWindow.setMarqueeFormat(marqueeFormat);

            // save the property value
            propdata.setMarqueeFormat(marqueeFormat);
        }
        catch (Exception ex)
        {
            logger.error("<<< setMarqueeFormat(marqueeFormat=" + marqueeFormat
                         + ")[JPOS_E_ILLEGAL] : internal error.",
                    ex);

            // The original exception is attached as the cause, so a caller can still inspect the
            // underlying failure behind the generic message.
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        logger.info("<<< setMarqueeFormat(marqueeFormat=" + marqueeFormat + ") [successful]");
    }

    /** 
     * Sets the wait duration when scrolling a character. 
     *
     * @param marqueeRepeatWait wait duration.
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException
    {
        logger.info(
                ">>> setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                + ")");

        // Only negative waits are refused; zero is accepted. For example, -1 throws
        // JPOS_E_ILLEGAL, while 0 reaches the window and propdata unchanged.
        if (marqueeRepeatWait < 0)
        {
            // not supported
            logger.error(
                    "<<< setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                    + ")[JPOS_E_ILLEGAL] : param invalid");

            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // save the output data for display
        try
        {
            // Same order as the other marquee setters: the window first, then the property value,
            // so a window failure never updates the reported property.
            currentWindow.setMarqueeRepeatWait(marqueeRepeatWait);

            // save the property value
            propdata.setMarqueeRepeatWait(marqueeRepeatWait);
        }
        catch (Exception ex)
        {
            logger.error(
                    "<<< setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                    + ")[failure(Exception)]",
                    ex);

            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        logger.info(
                "<<< setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                + ") [successful]");
    }

    /** 
     * Sets the character scrolling type on the screen.
     *
     * @param marqueeType the character scrolling type on the screen.
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeType(int marqueeType) throws JposException
    {
        logger.info(">>> setMarqueeType(marqueeType=" + marqueeType + ")");

        // whether currentWindow is having 0 in property window
        if (propdata.getCurrentWindow() == 0)
        {
            // wrong window specification
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : window number is 0!");

            // A current window number of 0 is refused before the type value itself is checked, so
            // only a window other than 0 can have a marquee type set.
            throw new JposException(JPOS_E_ILLEGAL, "window number is 0!");
        }

        // whether it is NONE, INIT, UP, DOWN, LEFT or RIGHT?
        if ((marqueeType != DISP_MT_NONE) && (marqueeType != DISP_MT_INIT)
            && (marqueeType != DISP_MT_UP) && (marqueeType != DISP_MT_DOWN)
            && (marqueeType != DISP_MT_LEFT) && (marqueeType != DISP_MT_RIGHT))
        {
            // not supported
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : param invalid");

            // The six DISP_MT_ constants above are the only accepted values. This is why the
            // default branches of both switches below cannot be reached.
            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // vertical display is impossible
        if (((marqueeType == DISP_MT_UP) || (marqueeType == DISP_MT_DOWN))
            && (propdata.getCapVMarquee() == false))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "VMarquee is not supported.");

            // UP and DOWN need the CapVMarquee capability in propdata. Without it, a vertical type
            // is refused even when the window size would allow it.
            throw new JposException(JPOS_E_ILLEGAL, "VMarquee is not supported.");
        }

        // horizontal display is impossible
        if (((marqueeType == DISP_MT_LEFT) || (marqueeType == DISP_MT_RIGHT))
            && (propdata.getCapHMarquee() == false))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "HMarquee is not supported.");

            // LEFT and RIGHT need CapHMarquee in the same way. NONE and INIT need neither
            // capability.
            throw new JposException(JPOS_E_ILLEGAL, "HMarquee is not supported.");
        }

        // current window height is different from the windows stationed
        // in a window
        if (
            ((marqueeType == DISP_MT_UP) || (marqueeType == DISP_MT_DOWN))
            && (currentWindow.getWindowRows() != currentWindow
            .getViewportHeight()))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "window height invalid");

            // Vertical scrolling requires the window's row count to equal the viewport height. For
            // example, a 4-row window shown through a 2-row viewport is refused for UP or DOWN but
            // may still scroll LEFT or RIGHT.
            throw new JposException(JPOS_E_ILLEGAL, "window height invalid");
        }

        // width different from the windows stationed in a current window
        if (
            ((marqueeType == DISP_MT_LEFT) || (marqueeType == DISP_MT_RIGHT))
            && (currentWindow.getWindowColumns() != currentWindow
            .getViewportWidth()))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "window width invalid");

            // Horizontal scrolling requires the window's column count to equal the viewport width.
            // For example, a 40-column window in a 20-wide viewport is refused for LEFT or RIGHT.
            throw new JposException(JPOS_E_ILLEGAL, "window width invalid");
        }

        // All the checks have passed at this point. Everything below changes thread and window
        // state, and any exception is reported as an internal JPOS_E_ILLEGAL error, possibly after
        // some steps were already applied.
        try
        {
            // When the current marquee type is neither NONE nor INIT, the
            // thread is running, so stop it
            if ((propdata.getMarqueeType() != DISP_MT_NONE)
                && (propdata.getMarqueeType() != DISP_MT_INIT))
            {
                // stop the thread of operation.
                logger.debug("Window " + currentThread.getNumber()
                             + " : Thread Stop!!");

                // end the thread after raising the flag
                currentThread.setWindowThreadRunFlag(false);

                // The loop has no timeout or sleep: it returns only once the thread reports,
                // through getStopThreadEnabledFlag, that it has seen the cleared run flag.
                // endThread is therefore called only after the thread has acknowledged the stop
                // request.
                while (true)
                {
                    // end the thread when thread recognizes the flag and stops
                    if (currentThread.getStopThreadEnabledFlag() == true)
                    {
                        break;
                    }
                }

                // Ending the thread here means a running thread is always stopped before the new
                // type is applied, even when the new type equals the old one.
                currentThread.endThread();

                logger.debug("Window " + currentThread.getNumber()
                             + " : Thread is end");
            }

            // when marqueeType is specified other than NONE or INIT, start
            // the thread
            if ((marqueeType != DISP_MT_NONE)
                && (marqueeType != DISP_MT_INIT))
            {
                // start the thread
                logger.debug("Window " + currentThread.getNumber()
                             + " : Thread Start!!");
                // A thread is started only for UP, DOWN, LEFT or RIGHT. Switching to NONE or INIT
                // leaves the thread stopped after the block above.
                currentThread.startThread();

                // The run flag is raised after startThread, the reverse of the stop order above,
                // where the flag is cleared before endThread.
                currentThread.setWindowThreadRunFlag(true);
            }

            // specifique processing for LIUST-53
            if (lineDisplayDiscernment.getModelName().equals("LIUST-53"))
            {
                // The model name comes from the entry's modelName property, with a default
                // supplied in createClass. For this one model, the separate routine does its own
                // clear, start position and update, and the else branch is skipped entirely,
                // including the flag check at its end.
                setMarqueeTypeForLIUST53(marqueeType);
            }
            else
            {

                // clear current window marquee data
                currentWindow.clearMarqueeViewData();

                // set the marquee character rolling type in current window
                currentWindow.setMarqueeType(marqueeType);

                // set the marquee character rolling type in current window
                propdata.setMarqueeType(marqueeType);

                // Set appropriate marquee start position according to roll type and
                // character receipt method
                boolean walkFlag = false;
                // At most one of walkFlag and placeFlag becomes true. Both stay false for NONE and
                // INIT, so those two types trigger no view update after the start position is set.
                boolean placeFlag = false;

                // Start positions are in window coordinates and may be negative or past the last
                // row or column. Walk content can therefore begin outside the visible area and
                // move into it.
                switch (marqueeType)
                {
                    case DISP_MT_NONE:
                    {
                        // In the case of NONE, start at 0,0 upper left
                        currentWindow.setMarqueeViewStartRow(0);
                        currentWindow.setMarqueeViewStartColumn(0);

                        break;
                    }

                    // Any format other than walk is treated as place. setMarqueeFormat only admits
                    // those two, so the else branch is exactly the walk case.
                    case DISP_MT_UP:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from the upper
                            // left corner at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(0);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // row below the upper left corner
                            currentWindow.setMarqueeViewStartRow(
                                    -currentWindow.getViewportHeight());
                            // The walk start row is minus the viewport height. For example, a
                            // viewport height of 2 gives row -2, which places the text above the
                            // top of the window before it scrolls up into view.
                            currentWindow.setMarqueeViewStartColumn(0);
                            walkFlag = true;
                        }

                        break;
                    }

                    // For DOWN, place starts at getWindowRows(), which is one past the last row,
                    // and walk starts at the last row. For example, a 4-row window gives row 4 for
                    // place and row 3 for walk.
                    case DISP_MT_DOWN:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from outside the
                            // lower field from one character below the lower left
                            // corner at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows());
                            currentWindow.setMarqueeViewStartColumn(0);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // row above the lower left corner
                            currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows() - 1);
                            currentWindow.setMarqueeViewStartColumn(0);
                            walkFlag = true;
                        }

                        break;
                    }

                    // The LEFT walk start column is minus the viewport width. For example, a width
                    // of 20 gives column -20, while place starts at the window origin.
                    case DISP_MT_LEFT:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from the upper
                            // left corner at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(0);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // column left of the upper left corner
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(
                                    -currentWindow.getViewportWidth());
                            walkFlag = true;
                        }

                        break;
                    }

                    // For RIGHT, place and walk use the same start column, the last one; a
                    // 40-column window gives column 39. Only the update routine chosen after the
                    // switch differs between the two formats.
                    case DISP_MT_RIGHT:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from the last
                            // column at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(
                                    currentWindow.getWindowColumns() - 1);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // column right of the upper right corner
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(
                                    currentWindow.getWindowColumns() - 1);
                            walkFlag = true;
                        }

                        break;
                    }

                    case DISP_MT_INIT:
                    {
                        // In the case of INIT, start at 0,0 upper left
                        currentWindow.setMarqueeViewStartRow(0);
                        currentWindow.setMarqueeViewStartColumn(0);

                        break;
                    }

                    // This branch cannot run, because the value was already limited to the six
                    // types checked at the top of the method.
                    default:
                    {
                        break;
                    }
                }

                // set window data by the receipt method
                if (IsC10LIUFlag && IsKanjiFlag)
                {
                    // The alternative place and walk routines run only when both IsC10LIUFlag and
                    // IsKanjiFlag are true; in every other combination the standard routines are
                    // used.
                    if (placeFlag) currentWindow.updateMarqueeViewPlaceLIUSTC10();
                    if (walkFlag) currentWindow.updateMarqueeViewWalkLIUSTC10();
                }
                else
                {
                    if (placeFlag) currentWindow.updateMarqueeViewPlace();
                    if (walkFlag) currentWindow.updateMarqueeViewWalk();
                }
            }
        }
        catch (Exception ex)
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : internal error.",
                    ex);

            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        // The success line is logged only after the thread change, the window update and the
        // propdata update have all completed without an exception.
        logger.info(
                "<<< setMarqueeType(marqueeType=" + marqueeType + ") [successful]");
    }

    /** 
     * specifique processing for LIUST-53
     * 
     *
     * @param marqueeType the character scrolling type on the screen.
     * @return none
     * @exception Exception Class. 
     */
    private void setMarqueeTypeForLIUST53(int marqueeType) throws Exception
    {
        // clear current window marquee data
        currentWindow.clearMarqueeViewDataForLIUST53();

        // set the marquee character rolling type in current window
        currentWindow.setMarqueeType(marqueeType);

        // set the marquee character rolling type in current window
        propdata.setMarqueeType(marqueeType);

        // Set appropriate marquee start position according to roll type and
        // character receipt method
        switch (marqueeType)
        {
            // Start positions match the general path in setMarqueeType. Unlike that path, each
            // scrolling case calls its model-specific update routine directly instead of setting
            // walk or place flags.
            case DISP_MT_NONE:
            {
                // In the case of NONE, start at 0,0 upper left
                currentWindow.setMarqueeViewStartRow(0);
                currentWindow.setMarqueeViewStartColumn(0);

                break;
            }

            // Here too, any format other than walk counts as place; the walk branch starts minus
            // the viewport height rows above the window.
            case DISP_MT_UP:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from the upper left
                    // corner at the same time as receiving character
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character row
                    // below the upper left corner
                    currentWindow
                        .setMarqueeViewStartRow(-currentWindow.getViewportHeight());
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // DOWN place starts one row past the last window row and DOWN walk starts at the last
            // row, as in the general path.
            case DISP_MT_DOWN:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from outside the lower
                    // field from one character below the lower left corner at the
                    // same time as receiving character
                    currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows());
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character row
                    // above the lower left corner
                    currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows() - 1);
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // The LEFT walk start column is minus the viewport width. The place start is the
            // window origin.
            case DISP_MT_LEFT:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from the upper left
                    // corner at the same time as receiving character
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character column
                    // left of the upper left corner
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(
                        -currentWindow.getViewportWidth());
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // Both RIGHT formats start at the last column; only the update routine called
            // afterwards tells place from walk.
            case DISP_MT_RIGHT:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from the last column
                    // at the same time as receiving character
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(
                        currentWindow.getWindowColumns() - 1);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character column
                    // right of the upper right corner
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(
                        currentWindow.getWindowColumns() - 1);
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // NONE and INIT only reset the origin to 0,0 and call no update routine, because no
            // thread runs for these types.
            case DISP_MT_INIT:
            {
                // In the case of INIT, start at 0,0 upper left
                currentWindow.setMarqueeViewStartRow(0);
                currentWindow.setMarqueeViewStartColumn(0);

                break;
            }

            default:
            {
                // This branch cannot be reached, because setMarqueeType has validated the type
                // before calling this method.
                break;
            }
        }
    }

    /** 
     * Sets the wait duration for switching scrolling.
     *
     * @param marqueeUnitWait wait duration for switching scrolling.
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException
    {
        logger.info(
                ">>> setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                + ")");

        // The same rule as setMarqueeRepeatWait: negative values are refused, and zero is passed
        // on.
        if (marqueeUnitWait < 0)
        {
            // not supported
            logger.error(
                    "<<< setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                    + ")[JPOS_E_ILLEGAL] : param invalid");

            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // save the output data for display
        try
        {
            // The window value is written before propdata, so a window failure leaves the reported
            // property unchanged.
            currentWindow.setMarqueeUnitWait(marqueeUnitWait);

            // save the property value
            propdata.setMarqueeUnitWait(marqueeUnitWait);
        }
        catch (Exception ex)
        {
            logger.error(
                    "<<< setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                    + ")[JPOS_E_ILLEGAL] : internal error.",
                    ex);

            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        logger.info(
                "<<< setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                + ") [successful]");
    }

    /** 
     * Sets the screen mode.
     *
     * @param screenMode the screen mode.
     * @return none
     * @exception JposException Class. 
     */
    public void setScreenMode(int screenMode) throws JposException
    {
        logger.info(">>> setScreenMode(screenMode=" + screenMode + ")");

        // The checks run in a fixed order: claimed, then disabled, then capability. For example,
        // an unclaimed device reports JPOS_E_NOTCLAIMED even if it is also enabled or lacks the
        // capability.
        if (!propdata.getClaimed())
        {
            // not claimed!
            logger.error(
                    "<<< setScreenMode(screenMode=" + screenMode
                    + ")[JPOS_E_NOTCLAIMED] : not claimed!");

            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }

        // The screen mode can only change while the device is claimed but not enabled.
        if (propdata.getDeviceEnabled())
        {
            // device enabled
            logger.error(
                    "<<< setScreenMode(screenMode=" + screenMode
                    + ")[JPOS_E_ILLEGAL] : device enabled!");

            throw new JposException(JPOS_E_ILLEGAL, "device enabled!");
        }

        // CapScreenMode must be true in propdata. Otherwise the call fails before the mode value
        // is looked at.
        if (!propdata.getCapScreenMode())
        {
            // screenMode is not supported.
            logger.error(
                    "<<< setScreenMode(screenMode=" + screenMode + ")[JPOS_E_ILLEGAL] : not supported.");

            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }

        try
        {
        	// This method does not range-check the mode value itself; it is handed straight to
        	// setScreenModeAction.
        	setScreenModeAction(screenMode);
        }
        catch (Exception ex)
        {
            // Unlike the marquee setters, a failure here is not logged before it is rethrown. The
            // exception carries extended code 0 and keeps the original exception as its cause.
            throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", ex);
        }

        logger.info("<<< setScreenMode(screenMode=" + screenMode + ") [successful]");
    }

    /** 
     * Creates class.
     *
     * @param physicalName device name(physical).
     * @param callbacks to manage JavaPOS event. 
     * @exception Exception Class. 
     */
    private void createClass(String physicalName, EventCallbacks callbacks)
        throws Exception
    {
        // className records which step is running, so the catch can report the step that failed.
        String className = "";

        // The discernment object is created first, because every factory below is keyed on it. The
        // model name is then stored in it before propdata and the factories are created.
        try
        {
            // generate an instance of recognition class.
            className = "Discernment class";
            // The instance is looked up by physical name and callbacks; deleteClass releases it
            // with the same pair.
            lineDisplayDiscernment = LineDisplayServiceDiscernment.getInstance(
                    physicalName, callbacks);

            // model name from the entry, LIUST-A10 when not given
            String modelName = (String) entry.getPropertyValue("modelName");
            // A null or empty modelName in the entry falls back to a fixed default model name. The
            // rest of the service, including setMarqueeType, compares against this stored name.
            if ((modelName == null) || (modelName.equals("")))
            {
                modelName = "LIUST-A10";
            }
            // The model name must be set before the factories below receive the discernment
            // object.
            lineDisplayDiscernment.setModelName(modelName);

            // JavaPOS property data.
            propdata = LineDisplayPropData.getInstance(lineDisplayDiscernment);
            propdata.primitive();

            // generate an instance of configuration class.
            className = "Setting class";
            // The setting object is created before the event manager, but it only reads the entry
            // after setEntry below.
            setting = LineDisplaySettingFactory.getInstance(
                    lineDisplayDiscernment);

            // generate an instance of event manager class.
            className = "EventManager class";
            eventMgr = LineDisplayEventManagerFactory.getInstance(
                    lineDisplayDiscernment);

            // collecting settings information.
            setting.setEntry(entry);
            // setEntry must come before retrieveSettingAll, which gathers the settings from that
            // entry. The arrays below are sized from propdata after this step.
            setting.retrieveSettingAll();

            // setting for others
            className = "Other";
            // character of descriptor.
            currentDescriptor = new char [propdata.getDeviceDescriptors ()];
            // Create the character of display. Clear the window all
            deviceViewData = new char [propdata.getDeviceRows ()][propdata.getDeviceColumns ()];

            // Every cell is filled with a space; a 2-row by 20-column device gives 40 spaces. Zero
            // rows skip the loop, so deviceViewData[0] is only read when at least one row exists.
            for (int row = 0; row<deviceViewData.length; row++)
            {
                for (int column = 0; column<deviceViewData[0].length; column++)
                {
                    // fill in the space
                    deviceViewData[row][column] = ' ';
                }
            }

            // generate storing container of windows.
            windows = new Hashtable();
            // Both window tables start empty. nextWindowNo is not changed here; only deleteClass
            // resets it.
            windowThreads = new Hashtable();

            // generate table of image
            imageTable = new Hashtable();

            // generate an instance of eventListener class.
            className = "EventListener class";
            // The listener receives the application's callbacks, which is how events reach the
            // caller.
            eventListener = LineDisplayEventListenerFactory.getInstance(
                    lineDisplayDiscernment, callbacks);

            // generate an instance of CheckHealth class.
            className = "CheckHealth class";
            chkHealth = LineDisplayCheckHealthFactory.getInstance(
                    lineDisplayDiscernment);

            // generate an instance of DeviceManager class.
            className = "DeviceManager class";
            deviceMgr = LineDisplayDeviceFactory.getInstance(
                    lineDisplayDiscernment);

            // generate an instance of DirectIO class.
            className = "DirectIO class";
            directIO = LineDisplayDirectIOFactory.getInstance(
                    lineDisplayDiscernment);

            // The listener is attached to the event manager only after both exist; the event
            // thread is created after this link is made.
            eventMgr.setEventListener(eventListener);

            // generate an instance of eventThread class.
            eventThread = LineDisplayEventThreadFactory.getInstance(
                    lineDisplayDiscernment);

            // initialize glyph table
            initializeGlyphTable();

        }
        catch (Exception ex)
        {
            // A failure is logged with the step name and rethrown, so open reports it as
            // JPOS_E_NOEXIST after deleteClass.
            logger.error(
                    "createClass() error : " + ex + ", className = " + className);
            throw ex;
        }
    }

    /** 
     * Deletes class.
     */
    private void deleteClass() 
    {
        // As in createClass, className names the current step so that a failure can be logged
        // against it.
        String className = "";

        // Instances are released roughly in reverse order of creation. Every deleteInstance call
        // is passed the discernment object, so that object is released last.
        try
        {
            // delete the class to storing the windows
            className = "windows class";
            if (windows != null)
            {
                // The window tables are dropped by nulling the fields. The null checks throughout
                // let deleteClass run twice, or after a partial createClass, without touching
                // missing objects.
                windows = null;
            }

            className = "windowThreads class";
            // delete the class to storing the window thread
            if (windowThreads != null)
            {
               windowThreads = null;
            }
            className = "eventThread class";
            // delete the instance of the eventThread class.
            if (eventThread != null)
            {
                // The event thread is released first among the factory instances, ahead of the
                // listener and manager it was created after.
                LineDisplayEventThreadFactory.deleteInstance(
                    lineDisplayDiscernment);
                eventThread = null;
            }

            className = "directIO class";
            // delete the instance of the DirectIO class.
            if (directIO != null)
            {
                LineDisplayDirectIOFactory.deleteInstance(
                    lineDisplayDiscernment);
                directIO = null;
            }

            className = "deviceMgr class";
            // delete an instance of the DeviceManager class.
            if (deviceMgr != null)
            {
                // The device manager is released by the same discernment key that was used to
                // create it.
                LineDisplayDeviceFactory.deleteInstance(
                    lineDisplayDiscernment);
                deviceMgr = null;
            }

            className = "chkHealth class";
            // delete an instance of the CheckHealth class.
            if (chkHealth != null)
            {
                LineDisplayCheckHealthFactory.deleteInstance(
                    lineDisplayDiscernment);
                chkHealth = null;
            }

            className = "eventListener class";
            // delete an instance of the eventListener class.
            if (eventListener != null)
            {
                LineDisplayEventListenerFactory.deleteInstance(
                    lineDisplayDiscernment);
                eventListener = null;
            }

            className = "eventMgr class";
            // delete an instance of the eventManager class.
            if (eventMgr != null)
            {
                // The event manager is released after its listener, the reverse of the order in
                // which they were created and linked.
                LineDisplayEventManagerFactory.deleteInstance(
                    lineDisplayDiscernment);
                eventMgr = null;
            }

            className = "setting class";
            // delete an instance of the configuration class.
            if (setting != null)
            {
                LineDisplaySettingFactory.deleteInstance(
                    lineDisplayDiscernment);
                setting = null;
            }

            className = "propdata class";
            // delete the instance of properties data
            if (propdata != null)
            {
                // The property data is released just before the discernment object it was created
                // from.
                LineDisplayPropData.deleteInstance(
                    lineDisplayDiscernment);
                propdata = null;
            }

            className = "lineDisplayDiscernment class";
            // delete an instance of the recognition class.
            if (lineDisplayDiscernment != null)
            {
                // delete an instance of the recognition class.
                LineDisplayServiceDiscernment.deleteInstance(
                    lineDisplayDiscernment.getPhysicalName(),
                    lineDisplayDiscernment.getEventCallbacks());
                // The discernment object is released by the physical name and callbacks it was
                // created with, and only then is the field cleared.
                lineDisplayDiscernment = null;
            }

            // reset the window number
            nextWindowNo = 0;
        }
        catch (Exception ex)
        {
            // Any exception ends the remaining releases. Only the step name is logged, and fields
            // from that step onward keep their values.
            logger.error("deleteClass() error : " + className);
        }
    }

    /** 
     * set cursor position in the device's view port.
     * <p> it consider the device model.
     *
     * @param row a row index indicate where to put cursor.
     * @param column a column index indicate where to put cursor.
     * @param window the window whose position is set used for this cursor 
     *               movement.
     * @return none
     * @exception Exception Class. 
     */
    private void setCursorPosition(int row,
                                   int column, LineDisplayWindow window)
        throws Exception
    {
        // The window cursor is mapped to a device position as row + viewportRow -
        // viewportStartRow, and the same for columns. For example, row 3 with the viewport at
        // device row 1 and viewport start row 2 gives device row 2.
        LineDisplayWindow viewWindow = window;

        // to calculate the mapped cursor position onto the view port
        int trueCursorRow = row
                            + viewWindow.getViewportRow()
                            - viewWindow.getViewportStartRow();
        // This method does no clamping, so the mapped position can fall outside the viewport. For
        // the model excluded by the check below, the position is computed but never sent to the
        // device.
        int trueCursorColumn = column
                               + viewWindow.getViewportColumn()
                               - viewWindow.getViewportStartColumn();

        // Does the model is WD-111?
        if (!setting.getSetting("modelName").equals("WD-111"))
        {
            // NO, then move the device cursor.
            deviceMgr.setDeviceCursor(trueCursorRow, trueCursorColumn);
        }
    }

    /** 
     * set proper cursor position in the device's view port.
     * <p> it consider the device model.
     *
     * @param row row of cursor.
     * @param column column of cursor.
     * @param window the window whose position is set used for this cursor 
     *               movement.
     * @return none
     * @exception Exception Class. 
     */
    private void setProperCursorPosition(int row,
                                         int column, LineDisplayWindow window)
        throws Exception
    {
        // Uses the same mapping as setCursorPosition, then clamps the result into the viewport
        // before sending it to the device.
        LineDisplayWindow viewWindow = window;

        // to calculate the mapped cursor position onto the view port
        int trueCursorRow = row
                            + viewWindow.getViewportRow()
                            - viewWindow.getViewportStartRow();
        int trueCursorColumn = column
                               + viewWindow.getViewportColumn()
                               - viewWindow.getViewportStartColumn();

        // Rows are clamped to the viewport's rows, from viewportRow to viewportRow plus
        // viewportHeight less one. For example, with viewport row 0 and height 2, a computed -1
        // becomes 0 and a computed 5 becomes 1.
        if (trueCursorRow<viewWindow.getViewportRow())
        {
            trueCursorRow = viewWindow.getViewportRow();
        }
        else if (trueCursorRow>=
                (viewWindow.getViewportRow() + viewWindow.getViewportHeight()))
        {
            trueCursorRow = viewWindow.getViewportRow()
                            + viewWindow.getViewportHeight() - 1;
        }

        // Columns are clamped the same way. For example, with viewport column 0 and width 20, a
        // computed 25 becomes 20 and a computed -3 becomes 0.
        if (trueCursorColumn<viewWindow.getViewportColumn())
        {
            trueCursorColumn = viewWindow.getViewportColumn();
        }
        else if (trueCursorColumn>
                (viewWindow.getViewportColumn()
                 + viewWindow.getViewportWidth()))
        {
            trueCursorColumn = viewWindow.getViewportColumn()
                               + viewWindow.getViewportWidth();
        }

        // The position is logged after clamping, so the log shows the value that is sent to the
        // device, or that would be sent for the excluded model.
        logger.debug("trueCursorRow=" + trueCursorRow
                     + ", trueCursorColumn=" + trueCursorColumn);

        // Does the model is WD-111?
        if (!setting.getSetting("modelName").equals("WD-111"))
        {
            // NO, then move the device cursor.
            deviceMgr.setDeviceCursor(trueCursorRow, trueCursorColumn);
        }
    }

  
  
  /**
   * Each loop pass writes only what fits between the temporary cursor column and propdata columns,
   * then loops with the rest. Example: 20 columns, cursor column 15, text of 8 chars gives OverLen
   * 3, so 5 chars are written and the cursor is set to 20. The next pass wraps to column 0 of the
   * next row, writes 3 chars and leaves the cursor at column 3.
   */
  private void immediateWriteDevice(int wx, int wy, String argData)
    throws JposException {
    
    try {
      logger.debug("Execute adjestWriteDevice : Data=" + argData);
      currentWindow.updateWindowTmpCursor(wx,wy);
      
      String text = argData;
      String originalKanjiStrForWindow = "";
      // Outside flagged mode the parallel string stays empty and is never sliced.
      if (IsC10LIUFlag && IsKanjiFlag) 
        originalKanjiStrForWindow = KanjiString[1];
      
      // Empty text writes nothing; only updateWindowTmpCursor has taken effect.
      if (text.length() > 0) {
        // If cursor is in last column, change movement function of cursor.
        while (true) {
          // A column equal to the column count means the previous pass filled the row. The wrap
          // waits until more data arrives, so text that exactly fills a row leaves the cursor past
          // the last column.
          if (currentWindow.getTmpCursorColumn() == propdata.getColumns()) {
            // Scrolling happens only when the filled row is the last window row; otherwise the
            // cursor just moves down.
            if (currentWindow.getTmpCursorRow() >= propdata.getRows() - 1) {
              // Slide screen
              for (int i = 0; i < propdata.getRows() - 1; i++) {
                // In flagged mode, row i+1's parallel string is handed to updataKanjiString just
                // before that row is copied up. This set-then-update order is used for every
                // LIUSTC10 write here.
                if (IsC10LIUFlag && IsKanjiFlag) {
                  String text1 = currentWindow.GetKanjiStrFromData(i+1);
                  currentWindow.updataKanjiString (text1);
                  currentWindow.updateWindowDataLIUSTC10(i, 0,currentWindow.getWindowData()[i + 1]);
                }
                else {
                
                  currentWindow.updateWindowData(i, 0, currentWindow.getWindowData()[i + 1]);                
                }
              }
              
              if (IsC10LIUFlag && IsKanjiFlag) {
                // The blank last row gets a matching all-space parallel string before it is
                // written.
                String text2 = new String( createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updataKanjiString (text2);
                currentWindow.updateWindowDataLIUSTC10(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updateViewportLIUSTC10();
              } else {
                // fill white space in last row
                currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updateViewport();
              }
              // deviceViewData must be rebuilt after the viewport changes and before anything is
              // sent to the device.
              deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
              // Write to device
              if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) {
                // ivp indexes viewport rows from 0, while i walks the matching device rows.
                int ivp = 0;
                int endRow = propdata.getDeviceRows();
                // Clips the rewrite to the viewport height. Example: with 4 device rows, viewport
                // row 1 and height 2, 4-1=3 exceeds 2, so endRow is 3 and rows 1 and 2 are resent.
                if ((propdata.getDeviceRows() - currentWindow.getViewportRow())
                    > currentWindow.getViewportHeight()) {
                  endRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                }
                String sendData = null;
                
                for (int i = currentWindow.getViewportRow(); i < endRow; i++) {
                  if (IsC10LIUFlag && IsKanjiFlag) 
                    sendData = currentWindow.GetViewPortKanjiString(ivp); 
                  else
                    sendData = String.valueOf(currentWindow.getViewportData()[ivp]);
                  // Every visible row is resent in full from the viewport's left column, because
                  // scrolling changed all of them.
                  deviceMgr.setDeviceCursor (i,currentWindow.getViewportColumn());
                  deviceMgr.writeDevice(convertToBytes(sendData));
                  
                  ivp++;
                }
              }
              
            }
            
            // getNextTmpCursorRow chooses the row after a wrap; the column restarts at 0 either
            // way.
            currentWindow.setTmpCursorRow(currentWindow.getNextTmpCursorRow(currentWindow
                .getTmpCursorRow()));
            currentWindow.setTmpCursorColumn(0);
          }

          setProperCursorPosition(currentWindow.getTmpCursorRow(), currentWindow
              .getTmpCursorColumn(), currentWindow);
          
          String writedata = "";
          String restdata = "";
          String Kanjiwritedata =  "";
          String KanjiRestdata = "";

          // OverLen is the number of chars that do not fit on the current row; a value of zero or
          // less means the whole text fits.
          int OverLen = text.length()
              - (propdata.getColumns() - currentWindow.getTmpCursorColumn());
          
          if (OverLen > 0) {
            if (IsC10LIUFlag && IsKanjiFlag){
              // In flagged mode GetOverlengthValue recomputes the overflow from the chars. The
              // same count is then cut from the tail of the parallel string, so both strings split
              // at the same point from their ends.
              OverLen = currentWindow.GetOverlengthValue(text.toCharArray(),OverLen);
              Kanjiwritedata = originalKanjiStrForWindow.substring (0, originalKanjiStrForWindow.length()-OverLen);
              KanjiRestdata = originalKanjiStrForWindow.substring (originalKanjiStrForWindow.length()-OverLen, originalKanjiStrForWindow.length() );   
            }
            writedata = text.substring(0, text.length() - OverLen);
            restdata = text.substring(text.length() - OverLen, text.length());            
            
          } else {
            writedata = text;
            if (IsC10LIUFlag && IsKanjiFlag) {
              Kanjiwritedata = originalKanjiStrForWindow;
              KanjiRestdata = "";
            }
            restdata = "";
          }
          
          if (IsC10LIUFlag && IsKanjiFlag){
            currentWindow.updataKanjiString (Kanjiwritedata);         
            currentWindow.updateWindowDataLIUSTC10(currentWindow.getTmpCursorRow(), currentWindow
                .getTmpCursorColumn(), writedata.toCharArray());
            currentWindow.updateViewportLIUSTC10();
          } else {
            currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), currentWindow
                .getTmpCursorColumn(), writedata.toCharArray());
            currentWindow.updateViewport();
          }
          
          // getDisplayData and getDisplayDataLIUSTC10 build the device string from the chunk
          // length; an empty result sends nothing.
          deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
          
          String writeData10 ="";
          if (IsC10LIUFlag && IsKanjiFlag)
            writeData10 = currentWindow.getDisplayDataLIUSTC10(writedata.length());
          else
            writeData10 = currentWindow.getDisplayData(writedata.length());
          
          // Write to device
          if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) {
            if (!writeData10.equals("")) {
              deviceMgr.writeDevice(convertToBytes(writeData10));
            }
          }

          logger.debug("writeDevice_10 = " + writeData10);
          
          // The remainder becomes the next pass's text, and in flagged mode its parallel string
          // comes along with it.
          text = restdata;
          if (IsC10LIUFlag && IsKanjiFlag)
            originalKanjiStrForWindow = KanjiRestdata;
          
          if (OverLen <= 0) {
            currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn() + writedata.length());
            break;
          }
          else {
            // Marks the row as full so the next pass takes the wrap or scroll branch.
            currentWindow.setTmpCursorColumn(propdata.getColumns());
          }
        }
        

      }

    } catch (Exception e) {
      // Every exception, including a JposException from deviceMgr, is rewrapped as JPOS_E_ILLEGAL.
      logger.error("<<< immediateWriteDevice()[JPOS_E_ILLEGAL] : internal error.", e);
      throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
    }
    
  }
  
  
  /**
   * mode goes to StringToWindowAttr to build one attribute per character. argData and attrData are
   * consumed in step through nowDataLen, one row-sized chunk per pass.
   */
  private void immediateWriteDeviceForLIUST53(int wx, int wy,
                                              String data, int mode)
                                              throws JposException {
    try {
      logger.debug("Execute adjestWriteDevice : Data=" + data);
      currentWindow.updateWindowTmpCursor(wx,wy);
      
      char[] argData = StringToWindowData(data);
      LIUST53CharaAttr[] attrData =  StringToWindowAttr(data, mode);
      
      // nowDataLen counts consumed chars. imagecolume holds the columns taken by a bitmap drawn in
      // this pass, and cr and lf record a line ending found at the end of the chunk.
      int nowDataLen = 0;
      int imagecolume = 0;
      boolean lf = false;
      boolean cr = false;
      
      if (argData.length > 0) {
        
        while (true) {
          if (currentWindow.getTmpCursorColumn() == propdata.getColumns()) {
            if (currentWindow.getTmpCursorRow() >= propdata.getRows() - 1) {
              // Slide screen
              for (int i = 0; i < propdata.getRows() - 1; i++) {
                // Attributes scroll with their characters so styling stays attached to the text.
                currentWindow.updateWindowData(i, 0, currentWindow.getWindowData()[i + 1]);
                currentWindow.updateWindowAttr(i, 0, currentWindow.getWindowAttr()[i + 1]);
              }

              // fill white space in last row
              LIUST53CharaAttr[] attr = new LIUST53CharaAttr[propdata.getColumns()];
              for(int i = 0; i < attr.length; i++){
                attr[i] = new LIUST53CharaAttr();
              }

              currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
              currentWindow.updateWindowAttr(currentWindow.getTmpCursorRow(), 0, attr);
              

              currentWindow.updateViewportForLIUST53();

              deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
              
              // Write to device
              if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) {
                int ivp = 0;
                int endRow = propdata.getDeviceRows();
                if ((propdata.getDeviceRows() - currentWindow.getViewportRow())
                    > currentWindow.getViewportHeight()) {
                  endRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                }


                for (int i = currentWindow.getViewportRow(); i < endRow; i++) {

                  char[] writeData10 = currentWindow.getViewportData()[ivp];
                  LIUST53CharaAttr[] writeDataAttr = currentWindow.getViewAttr()[ivp];
                  // Counts chars until their display width reaches the row array length. Example:
                  // a 20-slot row of wide chars reaches width 20 at size 9, so only 10 chars are
                  // sent; all narrow chars reach it at size 19, so 20 chars are sent.
                  int width = 0;
                  int size = 0;
                  for(size = 0; size < writeData10.length; size++) {
                    if(writeData10[size] > 0xff) {
                      width = width + 2;
                    } else {
                      width = width + 1;
                    }
                    if(width >= writeData10.length){
                      break;
                    }
                  }
                  // a wide char that would pass the row's length is left out
                  if(width > writeData10.length){
                    size--;
                  }

                  // size+1 because the loop breaks on the char that filled the width.
                  char[] writeData10Resize = new char[size+1];
                  LIUST53CharaAttr[] writeDataAttrResize = new LIUST53CharaAttr[size+1];

                  for(int j = 0; j < writeData10Resize.length; j++){
                    writeData10Resize[j] = writeData10[j];
                    writeDataAttrResize[j] = writeDataAttr[j];
                  }

                  // Send data to device
                  deviceMgr.setDeviceCursor (i,currentWindow.getViewportColumn());
                  deviceMgr.writeDevice(getWriteDeviceCommand(writeData10Resize, writeDataAttrResize));
                  
                  ivp++;
                }

                // Get image information
                Hashtable viewImage = currentWindow.getViewImages();
                Enumeration keys = viewImage.keys();
                while (keys.hasMoreElements()) {
                  LIUST53ImageTable imagedata = 
                    (LIUST53ImageTable) viewImage.get(keys.nextElement());
                  if (imagedata != null) {
                    try {
                      scrollImage(1, 1, imagedata);
                    } catch (Exception e) {
                      // no process
                    }
                  }
                }
                
              }
            }

            currentWindow.setTmpCursorRow(currentWindow.getNextTmpCursorRow(currentWindow
                .getTmpCursorRow()));
            currentWindow.setTmpCursorColumn(0);
          }

          setProperCursorPosition(currentWindow.getTmpCursorRow(), currentWindow
              .getTmpCursorColumn(), currentWindow);
          
          // newdata and attr are the unconsumed tails of the chars and attributes, passed to
          // getLengthOfLine to size the next chunk.
          char[] newdata = new char[argData.length - nowDataLen];
          for (int i = 0; i < newdata.length; i++) {
            newdata[i] = argData[nowDataLen + i];
          }
          
          LIUST53CharaAttr[] attr = new LIUST53CharaAttr[attrData.length - nowDataLen];
          for(int i = 0; i < attr.length; i++){
            attr[i] = new LIUST53CharaAttr();
            attr[i] = attrData[nowDataLen + i];          
          }

          int length = getLengthOfLine(newdata,attr,currentWindow);


          // A length of zero or less means nothing fits on this row, so the row is marked full and
          // the next pass wraps or scrolls.
          if(length <= 0) {
            currentWindow.setTmpCursorColumn(propdata.getColumns());
            continue;
          }



          // Detects a line ending as the final char of the chunk: LF, CR, or either two-char pair,
          // CRLF or LFCR.
          if(newdata[length-1] == '\n') {
            lf = true;
            if (!(length == 1) && newdata[length-2] == '\r' ) {
              cr = true;
            }
          } else if(newdata[length-1] == '\r'){
            cr = true;
            if (!(length == 1) && newdata[length-2] == '\n' ) {
              lf = true;
            }
          }

          nowDataLen += length;

          char[] writeData = new char[length];
          for (int i = 0; i < writeData.length; i++) {
            writeData[i] = newdata[i];
          }
          
          LIUST53CharaAttr[] writeAttr = new LIUST53CharaAttr[length];
          for(int i = 0; i < writeAttr.length; i++){
            writeAttr[i] = new LIUST53CharaAttr();
            writeAttr[i] = attr[i];          
          }
          
          // Line-ending chars are stored in the window buffer as spaces; for text they are
          // restored before the device write.
          if (cr && lf) {
            writeData[length-1] = ' ';
            writeData[length-2] = ' ';
          } else if (cr || lf) {
            writeData[length-1] = ' ';
          }
          
          int in = 0;
          int count = 0;

          // Find the character index matching the cursor column (wide characters take two columns)
          char[] beforewritedata = currentWindow.getWindowData()[currentWindow.getTmpCursorRow()];
          // Converts the cursor column into a char index, counting wide chars as two columns.
          // Example: a row starting with two wide chars and cursor column 4 gives count 4 at in=1,
          // so the data goes at index 2; column 3 also rounds up to index 2.
          for(in = 0; in < beforewritedata.length; in++) {

            if(beforewritedata[in] > 0xff) {
              count = count + 2;
            } else {
              count = count + 1;
            }

            if(count >= currentWindow.getTmpCursorColumn()){
              in++;
              break;
            }
          }

          // Column 0 needs index 0; the loop would give 1, because a count of at least 0 is
          // reached at the first char.
          if(currentWindow.getTmpCursorColumn() == 0)
            in = 0;  

          // A line break after a nearly full row has no column left for its blanks, so the copy
          // into the window row stops at the row's end.
          int fit = Math.min(length, beforewritedata.length - in);
          currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), in, Arrays.copyOf(writeData, fit));
          currentWindow.updateWindowAttr(currentWindow.getTmpCursorRow(), in, Arrays.copyOf(writeAttr, fit));

          currentWindow.updateViewportForLIUST53();

          deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
          
          if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE && length != 0) {

            // A bitmap attribute on the first char means the chunk is an image whose number is the
            // digit's value. A missing imageTable entry draws and writes nothing.
            if(writeAttr[0].isBitmap()) {
              int imageNo = writeData[0] - '0';

              LIUST53ImageTable imgTable = (LIUST53ImageTable) imageTable.get(new Integer(imageNo));
              if (imgTable != null) {
                try {
                  // The image position is derived from its alignment, the cursor cell and the
                  // screen mode.
                  imgTable.setPositionX(LIUST53ImageBuffer.getPositionXForWindow(
                      imgTable.getalignmentX(), currentWindow.getTmpCursorColumn(),
                      propdata.getScreenMode(), imgTable.getOriginalWidth()));
                  imgTable.setPositionY(LIUST53ImageBuffer.getPositionYForWindow(
                      imgTable.getalignmentY(), currentWindow.getTmpCursorRow(), 
                      propdata.getScreenMode(), imgTable.getOriginalHeight()));

                  drawImage(imgTable.getPositionX(), imgTable.getPositionY(), imgTable
                      .getOriginalWidth(), imgTable.getOriginalHeight(),
                      imgTable.getImagedata(), currentWindow);

                  // The bitmap's column span replaces the char widths when the cursor advances.
                  imagecolume =
                      LIUST53ImageBuffer.getBitmapColumnSize(imgTable.getPositionX(), imgTable
                          .getOriginalWidth(), propdata.getScreenMode());

                  // Registering the image in the view lets later scrolls move it with scrollImage.
                  currentWindow.addViewImage(imgTable);

                } catch (Exception e) {
                  // no process
                }
              }
            } else {
              // Whichever order the input used, a pair is sent to the device as LF followed by CR.
              if (cr && lf) {
                writeData[length-1] = '\r';
                writeData[length-2] = '\n';
              } else if (cr) {
                writeData[length-1] = '\r';
              } else if (lf) {
                writeData[length-1] = '\n';
              }

              deviceMgr.writeDevice(
                  getWriteDeviceCommand(writeData, writeAttr));
            }
          }
          
          
          
          // After an image, the cursor moves past its columns; otherwise it moves by the display
          // width of the written chars.
          if (imagecolume != 0){
            currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn()+imagecolume);
          } else {
            int writedatasize = 0;
            
            // The width includes the spaces that replaced line-ending chars, which is why LF then
            // backs off one column.
            for (int i = 0; i<writeData.length;i++){
              if(writeData[i]>0xff) {
                writedatasize = writedatasize + 2;

              } else {
                writedatasize = writedatasize + 1;
              }
              
            }
          
            currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn()+writedatasize);
            
            if (lf) {
              currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn() - 1);            
              // LF moves down a row while the window has one below. On the bottom row it scrolls
              // the window buffer and viewport instead, without sending anything to the device
              // here.
              if(propdata.getRows() > currentWindow.getTmpCursorRow() + 1) {
                currentWindow.setTmpCursorRow(currentWindow.getTmpCursorRow() + 1);
              } else {
                for (int i = 0; i < propdata.getRows() - 1; i++) {
                  currentWindow.updateWindowData(i, 0, currentWindow.getWindowData()[i + 1]);
                  currentWindow.updateWindowAttr(i, 0, currentWindow.getWindowAttr()[i + 1]);
                }
                // fill white space in last row
                LIUST53CharaAttr[] attr2 = new LIUST53CharaAttr[propdata.getColumns()];
                for(int i = 0; i < attr2.length; i++){
                  attr2[i] = new LIUST53CharaAttr();
                }

                currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updateWindowAttr(currentWindow.getTmpCursorRow(), 0, attr2);
                currentWindow.updateViewportForLIUST53();
              }
            }
            // CR returns to column 0 after any LF handling, so CRLF and LFCR both end at the start
            // of a line.
            if (cr) {
              currentWindow.setTmpCursorColumn(0);
            }
          }
          
          // Per-chunk state is cleared so the next pass starts fresh.
          imagecolume = 0;
          lf = false;
          cr = false;
          
          // The loop ends only after every character has been consumed, including ones that could
          // not be placed until a wrap.
          if (nowDataLen >= argData.length)
            break;
        }
      }

    } catch (Exception e) {
      logger.error("<<< immediateWriteDevice()[JPOS_E_ILLEGAL] : internal error.", e);
      throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
    }

  }
  
  
	
	
	/**
	 * Writes data at row and column, wrapping into the next row and scrolling at the bottom.
	 * Example with 20 columns, cursor column 15 and 8 mapped characters: num = 8 - (20 - 15) = 3,
	 * so 5 characters go on this row and the remaining 3 start the next pass on the following row.
	 */
	private void immediateWriteDeviceWD111(int row, int column, String data) throws JposException
	{
		String returnstr = "";
		StringBuffer dotbuf = new StringBuffer();
		StringBuffer charbuf = new StringBuffer();

	
		try
		{
			logger.debug("Execute adjestWriteDevice : " + "Data=" + data);

			// Each character is mapped before extraction, so returnstr may differ in length from
			// data.
			for (int n = 0; n < data.length(); n++)
			{
				returnstr += LIUWD111StringChecking(data.charAt(n));
			}
			
				//逐次処理
				LIUWD111ExtractDot(returnstr, dotbuf, charbuf);
				// Only the temporary cursor moves here; the loop below advances it after each row
				// it fills.
				currentWindow.updateWindowTmpCursor(row, column);
	
				String charbufload = charbuf.toString();
				String dotbufload = dotbuf.toString();
	
	
				String writeDevice = "";
				String tmpWriteDevice = "";
	
	
				String fitChars = "";
				String fitDots = "";
				String restChars = "";
				String restDots = "";
	
				// An empty character stream writes nothing and leaves the cursor where it was set.
				if (charbufload.length() > 0)
				{
					byte[] data_output;
					do
					{
						//Column判断
						if (currentWindow.getTmpCursorColumn() == propdata.getColumns())
						{
							//rowのCheck 次行へ
							if (currentWindow.getTmpCursorRow() >= propdata.getRows() - 1)
							{
								// At the last row the window scrolls up: each row n+1 is copied
								// into row n, and then the cursor row is blanked. With 2 rows, row
								// 1 moves to row 0.
								for (int n = 0; n < propdata.getRows() - 1; n++)
								{
									currentWindow.updateWindowData(n, 0, currentWindow.getWindowData()[n + 1]);
									currentWindow.updateDotWindowData(n, 0, currentWindow.getDotWindowData()[n + 1]);
								}
								currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0,
								                               createWhiteSpaceChars(propdata.getColumns()));
								currentWindow.updateDotWindowData(currentWindow.getTmpCursorRow(), 0,
								                               createWhiteSpaceChars(propdata.getColumns()));
								currentWindow.updateViewport();
								currentWindow.updateDotViewport();
	
								deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
								deviceDotViewData = currentWindow.updateDeviceViewData(deviceDotViewData, propdata);
							}
							// After a possible scroll the cursor moves to the start of the next
							// row.
							currentWindow.setTmpCursorRow( currentWindow.getNextTmpCursorRow(currentWindow.getTmpCursorRow()));
							currentWindow.setTmpCursorColumn(0);
						}
						// Moves the cursor to the temporary position before that row is written.
						setProperCursorPosition(currentWindow.getTmpCursorRow(), currentWindow.getTmpCursorColumn(), currentWindow);
	
	
						//charbufのチェック
	
						//文字列長を切り出し判断
						int num = charbufload.length() - (propdata.getColumns() - currentWindow.getTmpCursorColumn());
						// A positive num is the count of characters that do not fit in the rest of
						// the row.
						if (num > 0)
						{
							//Column溢れ
							fitChars = charbufload.substring(0, charbufload.length() - num);
							// The dot stream is cut by the same count from its end as the
							// character stream.
							fitDots = dotbufload.substring(0, dotbufload.length() - num);
							restChars = charbufload.substring(charbufload.length() - num, charbufload.length());
							restDots = dotbufload.substring(dotbufload.length() - num, dotbufload.length());
	
						}
						else
						{
							//Column溢れなし
							fitChars = charbufload;
							fitDots = dotbufload;
							restChars = "";
							restDots = "";
						}
	
	
						// The fitting slice goes into both window buffers at the cursor, and the
						// viewports and device views are then rebuilt from them.
						currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), currentWindow.getTmpCursorColumn(), fitChars.toCharArray());
						currentWindow.updateDotWindowData(currentWindow.getTmpCursorRow(), currentWindow.getTmpCursorColumn(), fitDots.toCharArray());
	
						currentWindow.updateViewport();
						currentWindow.updateDotViewport();
	
						deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
						deviceDotViewData = currentWindow.updateDeviceDotViewData(deviceDotViewData, propdata);
	
						tmpWriteDevice = "";
	
						//出力をC 0はロー位置
						for (int n = 0; n < 11; n++)
						{
							// Only the first 11 cells of device row 0 are sent; a cell whose dot
							// entry is '.' sends its character followed by its mapped dot.
							if (deviceDotViewData[0][n] == '.')
							{
								tmpWriteDevice = tmpWriteDevice + LIUWD111StringChecking(deviceViewData[0][n]) +
								                 LIUWD111StringChecking(deviceDotViewData[0][n]);
							}
							else
							{
								tmpWriteDevice = tmpWriteDevice + LIUWD111StringChecking(deviceViewData[0][n]);
							}
						}
	
						//出力Main
						writeDevice = tmpWriteDevice;
						{
							// The row is sent only when marquee type is none; otherwise it stays
							// buffered and nothing is written.
							if (propdata.getMarqueeType() == DISP_MT_NONE)
							{
								if (!writeDevice.equals(""))
								{
									data_output = convertToBytes(writeDevice);
									deviceMgr.writeDevice(data_output);
								}
							}
						}
						logger.debug("writeDevice_11 = " + writeDevice);
						// The overflow becomes the input of the next pass.
						charbufload = restChars;
						dotbufload = restDots;
						// With no overflow the cursor advances by the written length, and the loop
						// ends.
						if (num <= 0)
						{
							//ループ脱出
							currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn() + fitChars.length());
							break;
						}
						// Setting the column to the row width makes the next pass take the wrap
						// branch.
						currentWindow.setTmpCursorColumn(propdata.getColumns());
					} while (true);
				}
		}
		catch (Exception e)
		{
			// Any failure in the write path, runtime errors included, surfaces as JPOS_E_ILLEGAL
			// with the cause kept.
			logger.error("<<< immediateWriteDevice()[JPOS_E_ILLEGAL] : internal error.",e);	
			throw new JposException(JPOS_E_ILLEGAL, "internal error.",e);
		}				
	} 

	/**
	 * <p>オブジェクトに関連づけている排他制御のためのmutexを取得します。</p>
	 * 
	 * @param timeout タイムアウト値
	 * @throws JposException エラーが発生した場合に送出します。
	 */
	private void getThreadMutex(int timeout) throws JposException
	{
		// With no claim held there is nothing to wait for.
		if(claimedControl == null)
		{
			return;
		}
		// Any negative timeout other than JPOS_FOREVER (-1) is rejected.
		if(timeout < JPOS_FOREVER)
		{
			logger.error("illegal timeout value of claim().");
			throw new JposException(JPOS_E_ILLEGAL, "illegal timeout value of claim().");
		}

		if(timeout == JPOS_FOREVER)
		{
			try
			{
				// The loop rechecks the claim after each wake, so a wake-up while another control
				// still holds the claim keeps waiting.
				while(claimedControl != null)
				{
					mutex.wait();
				}
			}
			catch(InterruptedException ie)
			{
				logger.error("Device is being interrupted on claiming.", ie);				
				throw new JposException(JPOS_E_ILLEGAL, "Device is being interrupted on claiming.",ie);
			}
		}
		else
		{
			try
			{
				// The remaining time is recomputed after every wake. Example: timeout 1000, woken
				// after 400 ms with the claim still held, restTime becomes 600.
				long startTime = System.currentTimeMillis();
				long restTime = timeout;
				while(restTime > 0)
				{
					mutex.wait(restTime);
					if(claimedControl == null)
					{
						return;
					}
					restTime = timeout - (System.currentTimeMillis() - startTime);
				}
				// Running out of time with the claim still held gives JPOS_E_TIMEOUT.
				logger.error("Device cannot be claimed now. Claim() did the time-out.");
				throw new JposException(JPOS_E_TIMEOUT, "Device cannot be claimed now. Claim() did the time-out.");
			}
			catch(InterruptedException ie)
			{
				logger.error("Device cannot be claimed now.",ie);				
				throw new JposException(JPOS_E_ILLEGAL, "Device cannot be claimed now.", ie);
			}
		}
	}
	/**
	 * <p>オブジェクトに関連づけている排他制御のためのmutexを解放します。</p>
	 * 
	 * @exception Exception エラーが発生した場合に送出します。
	 */
	private void releaseMutex() throws Exception
	{
		// Wakes every waiter; each one rechecks claimedControl itself.
		mutex.notifyAll();
	}
	/**
	 * <p>
	 * 入力された文字列がバイト配列に変換されます。(CondePageにより設定されたエンコードでバイト配列に変換されます。)</p>
	 * <p>
	 * 変換に失敗した場合は、nullが返ります。</p>
	 * 
	 */
	public static byte[] convertToBytes(String data) throws Exception
	{
		logger.info("*** convertToBytes: CountryCode: " + m_countryCode + " | CodePage: " +  CanonicalName + " | Input Data: " + data) ;
	    try
		{
				String m_PrintData = data;
				byte[] dtemp = null;
				// Without conversion each char keeps only its low 8 bits, so 'A' (0x41) becomes
				// 0x41 and chars above 0xFF lose their high byte.
				if (IsStrConvert == false)
				{
					dtemp = new byte[m_PrintData.length()];;
					for (int i = 0; i < m_PrintData.length(); i++)
						dtemp[i] = (byte) m_PrintData.charAt(i);
					logger.info("*** convertToBytes( IsStrConvert = false), printdata[]: " + new String(dtemp) );
				}
				else if(m_stringConvertion == 1)
				{
					// With a charset name, String.getBytes may return more or fewer bytes than
					// input chars; an unknown name throws and ends in the null return below.
					if (CanonicalName != "")
						dtemp = m_PrintData.getBytes(CanonicalName);
					else
					{
						dtemp = new byte[m_PrintData.length()];
						for (int i = 0; i < m_PrintData.length(); i++)
							dtemp[i] = (byte) m_PrintData.charAt(i);
					}
					
				}
				else
				{
					// Otherwise each char is truncated first, and chars above 255 are then looked
					// up in a [char, byte] pair table; a char with no match keeps its truncated
					// byte.
					dtemp = new byte[m_PrintData.length()];
					for (int i = 0; i < m_PrintData.length(); i++)
					{
						dtemp[i] = (byte) m_PrintData.charAt(i);
						if (m_PrintData.charAt(i)>255)
						{
							// Country code 17 searches ISO_8859_5; every other country code
							// searches Unicode1252_1250.
							if( m_countryCode == 17) //対象がISO-8859-5の場合のみ
							{
								for (int j = 0; j < ISO_8859_5.length; j++)
								{
									if (m_PrintData.charAt(i) == ISO_8859_5[j][0])
									{
										dtemp[i] = (byte)(ISO_8859_5[j][1]);
										break;
									}
								}
							}
							else //CP1252 CP1250
							{
								for (int j = 0; j < Unicode1252_1250.length; j++)
								{
									if (m_PrintData.charAt(i) == Unicode1252_1250[j][0])
									{
										dtemp[i] = (byte)(Unicode1252_1250[j][1]);
										break;
									}
								}
							}
						}
					}
					// For country codes 13, 14 and 17, each byte above 127 is replaced from a
					// 128-entry table indexed by its unsigned value minus 128. Byte 0xA5 casts to
					// char 0xFFA5, and (0xFFA5 - 128) & 0xFF gives index 0x25.
					if (m_countryCode == 13)
					{
						for (int i = 0; i < dtemp.length; i++)
						{
							if ((char) dtemp[i] > 127)
							{
								int s =  ((char) dtemp[i] - 128) & 0xFF;
								dtemp[i] = Codepage_1250[s];
							}
						}
					}
					if (m_countryCode == 14)
					{
						for (int i = 0; i < dtemp.length; i++)
						{
							if ((char) dtemp[i] > 127)
							{
								int s =  ((char) dtemp[i] - 128) & 0xFF;
								dtemp[i] = Codepage_1252[s];
							}
						}
					}
					if (m_countryCode == 17)
					{
						for (int i = 0; i < dtemp.length; i++)
						{
							if ((char) dtemp[i] > 127)
							{
								int s =  ((char) dtemp[i] - 128) & 0xFF;
								dtemp[i] = Codepage_ISO_8859_5[s];
							}
						}
					}
					logger.info("*** convertToBytes: StringConvertion = 2) | printdata[]: " + new String(dtemp) );
				}
				// With no conversion, or with conversion but no charset name, the result has one
				// byte per input char.
				return dtemp;

		}
		catch (Exception e)
		{
			logger.error("convertToBytes: String convert error", e);
			// Any failure returns null instead of throwing, so callers must handle a null array.
			return null;
		}
	}
	
	
	/**
	 * space文字だけで、Arrayを作成して返します。
	 */
	private char[] createWhiteSpaceChars(int num)
	{
		// A count of 0 gives an empty array; a negative count makes the allocation throw.
		char[] ret = new char[num];
		for(int i = 0; i < num; i++)
		{
			ret[i] = ' ';
		}
	
		return ret;
	}
	/**
	 * <p>Glyphを登録する共通の処理です</p>
	 * <p>同じ種類のGlyphに同一のコードが既に登録されている場合は、そのGlyphが置き換えられます。</p>
	 * 
	 * @param glyphCode Glyphコード
	 * @param data Glyphのパターン値
	 * @throws JposException 指定したGlyphが登録できない場合に送出されます
	 */
	private void defineGlyphAction(int glyphCode, byte[] data) throws JposException
	{
		// A null data array fails here, before any validation.
		int dataLength = data.length;
		int[] glyphTable = null;
		int tableSize = 0;
		int glyphWidthByte = 0;
		int glyphcodeCmd = 0;
		int tableIndex = -1;
	
		
		boolean flag;
	
		// A range list that cannot be parsed counts as a rejected code.
		try 
		{
			flag = glyphCodeCheck (glyphCode, propdata.getCustomGlyphList());
		}
		catch (Exception e) 
		{
			flag = false;
		}
	
		if (flag == false) 
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : invalid glyph code.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid glyph code.");
		}
		
		//Hex文字をそれぞれ定義
		if(propdata.getCharacterSet() != CHARACTER_SET_SHIFT_JIS)
		{
			switch(dataLength)
			{
				case/* 7ドット定数*/ 7:
					glyphcodeCmd = /* GLYHPCODEDATA1D定数 */ 0x31;
					tableSize = glyphtable_5x7.length;
					glyphTable = glyphtable_5x7;
					break;
				case/* 16ドット定数*/ 16:
					glyphcodeCmd = /* GLYHPCODEDATA2D定数 */ 0x32;
					tableSize = glyphtable_8x16.length;
					glyphTable = glyphtable_8x16;
					break;
				case/* 48ドット定数*/ 48:
					glyphcodeCmd = /* GLYHPCODEDATA4D定数 */ 0x34;
					tableSize = glyphtable_12x24.length;
					glyphTable = glyphtable_12x24;
					break;
				default:
					break;
			}
		}
		else
		{
			switch(dataLength)
			{
				case/* 32ドット定数*/ 32:
					glyphcodeCmd = /* GLYHPCODEDATA3D定数 */ 0x33;
					tableSize = glyphtable_16x16.length;
					glyphTable = glyphtable_16x16;
					break;
				case/* 72ドット定数*/ 72:
					glyphcodeCmd = /* GLYHPCODEDATA5D定数 */ 0x35;
					tableSize = glyphtable_24x24.length;
					glyphTable = glyphtable_24x24;
					break;
				default:
					break;
			}
		}
		//dataLength strなければエラー	
		if(glyphTable == null)
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : invalid glyph data.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid glyph data.");
		}		


		//Glyphコードの判断
		if(glyphCode > 0x00FF)
		{
			glyphWidthByte = /* Glyphバイト数定数 */ 2;
		}
		else
		{
			glyphWidthByte = /* Glyphバイト数定数 */ 1;
		}

		int i;
		// The scan remembers the first free slot and stops at an existing entry for the same code.
		// Example: table [0x41, 0, 0x42, ...]: code 0x42 is found at slot 2 and its glyph is
		// replaced, while code 0x43 takes slot 1.
		for(i = 0; i < tableSize; i++)
		{
			if((tableIndex == -1) && (glyphTable[i] == /* ブランク */ 0))
			{
				tableIndex = i;
			}
			
			if(glyphTable[i] == glyphCode)
			{
				break;
			}
		}
		
		// A full table that does not already hold the code cannot take it.
		if(i == tableSize && tableIndex == -1)
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : too many code.");
			throw new JposException(JPOS_E_ILLEGAL, "too many code.");
		}

		if (i != tableSize) // defin済の場合
		{
			tableIndex = i;
		}
		// Define Glyphのコマンド作成-------------------------------------------------------
		byte[] commandData = null;

		// Byte Dataを転送する
		try
		{
			// The table entry is recorded only after the write succeeds, so a failed send leaves
			// the table unchanged.
			commandData = getGlyphCmd((byte)glyphcodeCmd, tableIndex, glyphCode, glyphWidthByte,
			                          getGlyphData(dataLength, data), dataLength);
			deviceMgr.writeDevice(commandData);
		}
		catch(Exception e)
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : internal error.");
			throw new JposException(JPOS_E_ILLEGAL, "internal error.");
		}
		glyphTable[tableIndex] = glyphCode;	
	}
	/**
	 * <p>Glyphテーブルを初期化する処理です</p>
	 */
	private void initializeGlyphTable()
	{
		// Zero marks a free slot for defineGlyphAction's scan.
		for(int i = 0; i < 32; i++)
		{
			glyphtable_5x7[i] = 0;
			glyphtable_8x16[i] = 0;
			glyphtable_12x24[i] = 0;
		}

		for(int i = 0; i < 32 / 2; i++)
		{
			glyphtable_16x16[i] = 0;
			glyphtable_24x24[i] = 0;
		}
	}
	/**
	 * <p>Glyphのコマンドを生成します</p>
	 * 
	 * @param cmd Glyph種別のコマンド
	 * @param fontnum Glyphテーブルの位置
	 * @param code Glyphコード
	 * @param byte_1or2 Glyphコードのバイト数
	 * @param data Glyphデータ
	 * @param dataLen Glyphデータ長
	 * @return Glyphコマンド
	 * @exception Exception コマンドの生成に失敗した場合に送出します
	 */
	private byte[] getGlyphCmd(byte cmd, int fontnum, int code, int byte_1or2, byte[] data, int dataLen) throws Exception
	{
		// Builds header, command byte, ';', two font-number digits, ';', a 1- or 2-byte code, ';',
		// then the data; the size adds 1 command byte, 2 digits and 3 semicolons. A 1-byte code
		// with 7 data bytes gives header length + 13.
		int i = 0;
		byte ptr_cmd[] = null;
		Integer glyphCode;

		try
		{
			glyphCode = new Integer(code);
			i = 0;
			//データ長設定
			ptr_cmd = new byte[CMD_DEFINE_GLYPH_HEAD.length + 1 + 2 + byte_1or2 + 3 + dataLen];
			//コマンドヘッダ
			for(int k = 0; k < CMD_DEFINE_GLYPH_HEAD.length; k++)
			{
				ptr_cmd[i++] = CMD_DEFINE_GLYPH_HEAD[k];
			}
			//コマンド
			ptr_cmd[i++] = cmd;
			ptr_cmd[i++] = /* セミコロン */ 0x3B;

			//フォント番号
			byte byt[] = getGlyphFontNum(fontnum);
			// Only two font-number bytes are copied, matching the two-digit string getGlyphFontNum
			// builds for table indexes below 99.
			ptr_cmd[i++] = byt[0];
			ptr_cmd[i++] = byt[1];
			//セミコロン
			ptr_cmd[i++] = /* セミコロン */ 0x3B;

			//Glyph CODE（1Byte or 2Byte）
			if(byte_1or2 == 1)
			{
				ptr_cmd[i++] = glyphCode.byteValue();
			}
			else
			{
				short s = glyphCode.shortValue();
				// Two-byte codes go high byte first, so 0x8140 becomes 0x81, 0x40.
				ptr_cmd[i++] = (byte)((s & 0xFF00) >> 8);
				ptr_cmd[i++] = (byte)(s & 0x00FF);
			}
			//セミコロン
			ptr_cmd[i++] = /* セミコロン */ 0x3B;
			//Glyphデータ
			for(int k = 0; k < dataLen; k++)
			{
				ptr_cmd[i++] = data[k];
			}
		}
		catch(Exception e)
		{
			// The cause is dropped; callers see only a plain Exception.
			throw new Exception();
		}

		return ptr_cmd;
	}
	/**
	 * <p>Glyphの登録データフォントコマンドを生成します。</p>
	 * 
	 * @param fntnum Glyphテーブルの位置
	 * @return 登録データ
	 * @throws Exception 生成に失敗した場合に送出します
	 */
	private byte[] getGlyphFontNum(int fntnum) throws Exception
	{
		String astr;
		try
		{
			// Font numbers are 1-based and padded to two digits: index 0 gives "01" and index 12
			// gives "13".
			astr = Integer.toString(fntnum + 1);
			if(fntnum >= 0 && fntnum < 9)
			{
				astr = "0" + astr;
			}
			// The digits pass through convertToBytes, so the current conversion settings apply to
			// them too.
			return convertToBytes(astr);
		}
		catch(Exception e)
		{
			throw new Exception();
		}
	}
	/**
	 * <p>バイトデータを生成します。</p>
	 * 
	 * @param dataLength バイトデータ長
	 * @param data バイトデータ
	 * @return 変換後のバイトデータ
	 */
	private byte[] getGlyphData(int dataLength, byte[] data)
	{
		// Returns null when the stated length and the array length differ.
		if(dataLength != data.length)
		{
			return null;
		}
		byte retData[] = new byte[dataLength];

		if(dataLength == /* 7ドット定数*/ 7)
		{	
			for(int i = 0; i < dataLength; i++)
			{
				// For 5x7 data each byte moves left 3 bits, so 5 pixel bits fill the top of the
				// byte: 0x1F becomes 0xF8.
				retData[i] = (byte)(data[i] << 3);
			}
		}
		else if(dataLength == /* 16ドット定数*/ 16)
		{
			// 16-byte data is returned as the same array, not a copy.
			retData = data;
		} 
		else if(dataLength == 48 )
		{
			// 2バイト単位で4ビット左にシフトする
			short shiftvalue =0, row=0;
			// For 48-byte data each byte pair is read as a 16-bit row and shifted left 4, so a
			// 12-bit row fills the top bits: 0x0F, 0xFF gives 0xFFF0, sent as 0xFF, 0xF0.
			for(int i = 0; i < dataLength; i = i + 2)
				{
				    row =  (short)(data[i]<<8 | (data[i+1] & 0xFF));
					shiftvalue = (short)(row <<4);
					retData[i] =(byte)((shiftvalue >> 8) & 0x0ff);
					retData[i+1] = (byte)(shiftvalue & 0x0ff);
				}
		}
		else
		{
			// Other lengths, such as 32 and 72, pass through unchanged.
			retData = data;
		}
	
		return retData;
	}
	/**
	 * <p>文字コードがこのサービスのGlyphを定義できるかを検証します。</p>
	 * 
	 * @param code 文字コード
	 * @param glyphcodelist_tmp 文字コード範囲のリスト（カンマ区切り、範囲はハイフン区切りの16進数）
	 * @return チェック結果(true：登録可、false：登録不可)
	 * @exception Exception リストの解析に失敗した場合に送出します
	 */
	private boolean glyphCodeCheck(int code, String glyphcodelist_tmp) throws Exception
	{
		logger.info("<<< glyphCodeCheck code = " + code + " list = " + glyphcodelist_tmp);
		boolean ret = false; // 登録可: true  不可: false
	
	
		// The list holds hex ranges such as "20-7F,8140-84BE". The code's high and low bytes are
		// each compared with the matching bytes of the bounds.
		int splitflag = -1;
		int[] checkCode_1return = new int[2];
		String[] strtemp;
		int[] intticket1 = new int[2];
		int[] intticket2 = new int[2];
		int[] arr = new int[2];
	
		//入力されたコードを８bit単位(byte)に分ける
		arr[0] = (code >> 8) & 0xFF;
		arr[1] = code & 0xFF;
	
		//複数のセクションに分ける
		strtemp = glyphcodelist_tmp.split(",");
	
		// Example: 0x8150 against 8140-84BE has 0x81 within 0x81..0x84 and 0x50 within 0x40..0xBE,
		// so it is accepted. 0x8230 is rejected because its low byte 0x30 is below 0x40, even
		// though its value lies inside the range.
		for (int s = 0; s < strtemp.length; s++)
		{
			checkCode_1return[0] = 1; //true=1,false=0
			String[] strtemp2;
			// An entry without '-' or with bad hex throws, and defineGlyphAction treats that as a
			// rejected code.
			strtemp2 = strtemp[s].split("-");
			intticket1[0] = Integer.valueOf(strtemp2[0], 16);
			intticket1[1] = Integer.valueOf(strtemp2[1], 16);
	
			//範囲の下限を上位・下位バイトに分ける
			intticket2[0] = (intticket1[0] >> 8) & 0xFF;
			intticket2[1] = intticket1[0] & 0xFF;
	
			//下限との比較
			for (int i = 0; i < 2; i++)
			{ //２回
				if (arr[i] < intticket2[i])
				{
					checkCode_1return[0] = 0;
				}
			}
			//範囲の上限を上位・下位バイトに分ける
			intticket2[0] = (intticket1[1] >> 8) & 0xFF;
			intticket2[1] = intticket1[1] & 0xFF;
			//上限との比較
			for (int i = 0; i < 2; i++)
			{
				if (arr[i] > intticket2[i])
				{
					checkCode_1return[0] = 0;
				}
			}
	
			//範囲内であれば登録可
			if (checkCode_1return[0] == 1)
			{
				splitflag = 1;
				break;
			}
		}
		if (splitflag == 1)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}
	/**
	 * <p>カーソルの形状を設定します。</p>
	 * 
	 * @param cursorType カーソルの形状
	 * @exception JposException
	 */
	private void setCursorTypeAction(int cursorType) throws JposException
	{
		// Cursor types are only accepted in screen modes 0 and 1.
		int screenMode = propdata.getScreenMode();

		if(!(screenMode == /* DISP_SCREENMODE定数 */ 0 || screenMode == /* DISP_SCREENMODE定数 */ 1))
		{
			logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : invalid screenmode.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid screenmode.");
		}
		int ctype = -1;
		int indexCursor = -1;
		// ブリンク指定を除いた形状で判断する
		switch(cursorType & ~DISP_CT_BLINK)
		{
			case DISP_CT_NONE:
				ctype = DISP_CT_NONE;
				indexCursor = 0;
				break;
			case DISP_CT_BLOCK:
				ctype = (propdata.getCapCursorType() & DISP_CCT_BLOCK)
				        == DISP_CCT_BLOCK ? DISP_CT_BLOCK : -1;
				indexCursor = 2;
				break;
			case DISP_CT_HALFBLOCK:
				ctype = (propdata.getCapCursorType() & DISP_CCT_HALFBLOCK)
				        == DISP_CCT_HALFBLOCK ? DISP_CT_HALFBLOCK : -1;
				indexCursor = 2;
				break;
			case DISP_CT_UNDERLINE:
				ctype = (propdata.getCapCursorType() & DISP_CCT_UNDERLINE)
				        == DISP_CCT_UNDERLINE ? DISP_CT_UNDERLINE : -1;
				indexCursor = 2;
				break;
			case DISP_CT_REVERSE:
				ctype = (propdata.getCapCursorType() & DISP_CCT_REVERSE)
				        == DISP_CCT_REVERSE ? DISP_CT_REVERSE : -1;
				indexCursor = 2;
				break;
			case DISP_CT_OTHER:
				ctype = (propdata.getCapCursorType() & DISP_CCT_OTHER)
				        == DISP_CCT_OTHER ? DISP_CT_OTHER : -1;
				indexCursor = 2;
				break;
			default:
				break;
		}

		if(ctype == -1)
		{
			logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : invalid cursortype.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid cursortype.");
		}

		// Blink needs capability bit 0x40; it turns command index 2 (steady) into 1 (blinking),
		// while a none cursor keeps index 0.
		if((cursorType & DISP_CT_BLINK) == DISP_CT_BLINK)
		{
			if((propdata.getCapCursorType() & DISP_CCT_BLINK) != DISP_CCT_BLINK)
			{
				logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : blink not supported.");
				throw new JposException(JPOS_E_ILLEGAL, "blink not supported.");
			}
			if(indexCursor != 0)
			{
				indexCursor = 1;
			}
		}

		// The window and property data are updated before the command is sent, so a failed write
		// leaves them holding the new type.
		try
		{
			currentWindow.setCursorType(cursorType);
			propdata.setCursorType(cursorType);
			deviceMgr.writeDevice(CMD_CURSOR_TYPE[indexCursor]);
		}
		catch(Exception e)
		{
			logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", e);
		}
	}
	/**
	 * <p>スクリーンモードを設定します。</p>
	 * 
	 * @param screenMode スクリーンモード
	 * @exception JposException
	 */
	private void setScreenModeAction(int screenMode) throws JposException
	{
		// Only modes 0 to 4 are accepted, and each mode indexes the geometry and command tables.
		if((screenMode >= 0 && screenMode <= 4))
		{
			if(screenMode == 0 || screenMode == 1)
			{
				// Modes 0 and 1 cannot be used with character set 932.
				if(propdata.getCharacterSet() == CHARACTER_SET_SHIFT_JIS)
				{
					logger.error("<<< setScreenMode(screenMode=" + screenMode + ")"+ "[JPOS_E_ILLEGAL] : suitable for characterset.");
					throw new JposException(JPOS_E_ILLEGAL, "suitable for characterset.");
				}
			}
			if(screenMode == 0 || screenMode == 1)
			{
				// 72 is 0x48, the underline bit 0x08 plus the blink bit 0x40 that
				// setCursorTypeAction checks; other modes allow no cursor types.
				propdata.setCapCursorType(72);
			}
			else
			{
				propdata.setCapCursorType(0);
			}
	
			// Device geometry is set before initializeWindow runs and before the display is
			// cleared and the cursor homed.
			propdata.setDeviceRows(DEVICE_ROW_LIUST53[screenMode]);
			propdata.setDeviceColumns(DEVICE_COLUMN_LIUST53[screenMode]);
			propdata.setGlyphWidth(GLYPH_WIDTH_LIUST53[screenMode]);
			propdata.setGlyphHeight(GLYPH_HEIGHT_LIUST53[screenMode]);
			try
			{		
				initializeWindow();
				deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
				deviceMgr.setDeviceCursor(0, 0);
				deviceMgr.writeDevice(CMD_SCREEN_MODE[screenMode]);
				// The mode is recorded only after every command succeeds, but the geometry above
				// has already changed by then.
				propdata.setScreenMode(screenMode);
			}
			catch(Exception e)
			{
				logger.error("<<< setScreenMode(screenMode=" + screenMode + ")"+ "[JPOS_E_ILLEGAL] : internal error.", e);
				throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", e);
			}
		}
		// サポート外の値が入力された場合の処理です。
		else
		{
			logger.error("<<< setScreenMode(screenMode=" + screenMode + ")"+ "[JPOS_E_ILLEGAL] : invalid screenmode.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid screenmode.");
		}
	}
  
  /**
   * ウィンドウを初期化する。
   * 
   */
  private void initializeWindow() throws Exception{
    // デバイスの内容バッファ初期化
    deviceViewData = new char[propdata.getDeviceRows()][propdata.getDeviceColumns()];
    // Every cell starts as a space; reading the column count from row 0 is safe because the inner
    // loop only runs when a row exists.
    for (int row=0;row< deviceViewData.length;row++){
      for (int column=0;column<deviceViewData[0].length;column++){
        deviceViewData[row][column] = ' ' ;
      }
    }
    // ウィンドウバッファの初期化
    synchronized(mutex){
      // windowThreads must already be a Hashtable here, even on the first call. Each running
      // thread is interrupted and told to end, and the loop polls every 50 ms until its thr field
      // is null, so no old thread is left running when the tables are replaced.
      Enumeration keys = windowThreads.keys() ;
      // ウィンドウスレッドの終了
      while (keys.hasMoreElements()){
        Integer key = (Integer) keys.nextElement();
        WindowThread wd = (WindowThread)windowThreads.get(key) ;
        if(wd.thr != null){
          wd.doInterrupt() ;
          wd.endThread() ;
          while (wd.thr!=null){
            Thread.sleep(50) ;
          }
        }
      }
      // Old windows are dropped and window 0 is created at 0,0 covering the full device, with
      // window and viewport both sized to the device rows and columns.
      currentWindow = null ;
      currentThread = null ;
      windows = null ;
      windowThreads = null ;
      nextWindowNo = 0 ;
      windows = new Hashtable() ;
      windowThreads = new Hashtable() ;
      currentWindow = new LineDisplayWindow(0,0,propdata.getDeviceRows(),propdata.getDeviceColumns(),propdata.getDeviceRows(),propdata.getDeviceColumns(),0,propdata) ;
      // The new window may adjust the JavaPOS properties, so propdata is reassigned from its
      // return value before the current window number is stored in it.
      propdata = currentWindow.initializeJavaPOSProperties(propdata) ;
      windows.put(new Integer(nextWindowNo),currentWindow);
      propdata.setCurrentWindow(nextWindowNo) ;
      WindowThread thisWindowThread = new WindowThread(currentWindow);
      currentThread = thisWindowThread ;
      windowThreads.put(new Integer(nextWindowNo),thisWindowThread) ;
      nextWindowNo++ ;
      // Only threads whose thr is null are started; after the rebuild that is just the thread of
      // window 0.
      Enumeration keys2 = windowThreads.keys() ;
      int threadcount = 0 ;
      // ウィンドウスレッドの開始
      while (keys2.hasMoreElements()){
        Integer key2 = (Integer) keys2.nextElement();
        threadcount++ ;
        WindowThread wd2 = (WindowThread)windowThreads.get(key2) ;
        if(wd2.thr == null){
          wd2.startThread();
        }
      }
    }
  }
  /**
   * キャラクタセットをセットする。
   * @param characterSet          キャラクタセット
   * @exception JposException
   *<li>     JPOS_E_ILLEGAL     キャラクタセットが不正、または内部エラーが発生した。
   */
  private void setCharacterSetAction(int characterSet) throws JposException {
    // check parameter characterSet
    boolean IsCharacterSet = false;
    int[] characterSetDataList;
    // A null list or a non-numeric entry is reported as JPOS_E_ILLEGAL internal error rather than
    // escaping as a runtime exception.
    try {
      // The requested set must equal one parsed entry; for example a list "1,2" parses to {1, 2},
      // so 2 is accepted and 3 is refused.
      characterSetDataList = getCharacterSetListValue(propdata.getCharacterSetList());
      for (int i=0; i < characterSetDataList.length ; i++){
        if (characterSet == characterSetDataList[i]){
          IsCharacterSet = true;
          break;
        }
      }
    } catch( Exception e ){
      /* Log ERR */
      logger.error("<<< setCharacterSet" + "(characterSet=" + characterSet +
                   ")[" + "JPOS_E_ILLEGAL] : " + "internal error.");
      /* Error */
      throw new JposException(JPOS_E_ILLEGAL, "internal error.");
    }
    if(IsCharacterSet == false){
      /* Log ERR */
      logger.error("<<< setCharacterSet" + "(characterSet=" + characterSet +
                   ")[" + "JPOS_E_ILLEGAL] : " + "characterset not supported.");
      /* Error */
      throw new JposException(JPOS_E_ILLEGAL,"characterset not supported.");
    }
    // Character set 932 is refused while ScreenMode is 0 or 1. Otherwise 932 selects the second
    // custom glyph list and any other accepted set selects the first.
    if(((propdata.getScreenMode() == 0) ||
        (propdata.getScreenMode() == 1))
       && (characterSet == CHARACTER_SET_SHIFT_JIS)){
      /* Log ERR */
      logger.error("<<< setCharacterSet" + "(characterSet=" + characterSet +
                   ")[" + "JPOS_E_ILLEGAL] : "  + "invalid characerset .");
      throw new JposException(JPOS_E_ILLEGAL,"invalid characerset.");
    }
    else{
      String glyphlist = "";
      if(characterSet == CHARACTER_SET_SHIFT_JIS){
        // JIS
        glyphlist = GLYPH_LIST_LIUST53[1];
      }
      else{
        glyphlist = GLYPH_LIST_LIUST53[0];
      }
      // The glyph list is stored before the character set, and neither property changes when any
      // check above throws.
      propdata.setCustomGlyphList(glyphlist);
      propdata.setCharacterSet(characterSet);
    }
  }

  /** getCharacterSetListの値を整数の配列にして返す。
   * @param characterSetList getCharacterSetListの値
   * @return 整数の配列
   */
  private int[] getCharacterSetListValue(String characterSetList) throws Exception{
    // Each comma-separated part is parsed in base 10; spaces around a number make parseInt throw,
    // and an empty string gives one empty part, which also throws.
    String [] data = characterSetList.split(",") ;
    int [] result = new int[data.length] ;
    for (int i = 0 ; i < data.length ; i++){
      result[i] = Integer.parseInt(data[i],10) ;
    }
    return result ;
  }

  /**
   * 現在のウィンドウにビットマップデータを表示する。
   * @param  fileName イメージファイルのフルパス
   * @param  Width ビットマップの文字幅
   * @param  alignmentX 水平方向の配置
   * @param  alignmentY 垂直方向の配置
   * @exception JposException
   *<li>     JPOS_E_ILLEGAL     パラメータまたはファイルが不正、または内部エラーが発生した。
   */
  private void displayBitmapAction(String fileName ,int Width ,int alignmentX, int alignmentY) throws JposException{
    // The file must load, be a bitmap and pass isBitmapColor2; each failure throws JPOS_E_ILLEGAL
    // with its own message before anything is drawn.
    byte[] allImageData = getBitmapData(fileName);
    if(allImageData == null){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "can not load file.");
      throw new JposException(JPOS_E_ILLEGAL, "can not load file.");
    }
    LIUST53ImageBuffer liu53ImageBuffer = new LIUST53ImageBuffer(allImageData);
    if(liu53ImageBuffer.isBitmap() == false){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not bitmap file.");
      throw new JposException(JPOS_E_ILLEGAL, "not bitmap file.");
    }
    if(liu53ImageBuffer.isBitmapColor2() == false){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not monochrome bitmap file.");
      throw new JposException(JPOS_E_ILLEGAL, "not monochrome bitmap file.");
    }
    // Only Width -11 is accepted; any other value throws invalid width after the file checks have
    // already run.
    switch(Width){
      case -11:
        int originalWidth = liu53ImageBuffer.getBitmapWidth();
        int originalHeight = liu53ImageBuffer.getBitmapHeight();
        int positionX;
        int positionY;
        // Any exception from positioning, drawing or cursor updates, including the size checks in
        // drawImage, is reported as JPOS_E_ILLEGAL internal error.
        try {
          // The image's top-left pixel position is derived from the alignment values, the current
          // cursor cell, the screen mode and the image's own width or height.
          positionX = LIUST53ImageBuffer.getPositionXForWindow(alignmentX,currentWindow.getCursorColumn(),propdata.getScreenMode(),originalWidth);
          positionY = LIUST53ImageBuffer.getPositionYForWindow(alignmentY,currentWindow.getCursorRow(),propdata.getScreenMode(),originalHeight);
          // LIUST-53にイメージデータを送信する
          drawImage(positionX,positionY,originalWidth,originalHeight,liu53ImageBuffer.getImageDataForLIUST53(originalWidth,originalHeight),currentWindow) ;
        
          // カーソルの位置を更新
          int tmpcursorcolumn = LIUST53ImageBuffer.getBitmapStartColumn(positionX+originalWidth,propdata.getScreenMode());
          int tmpcursorrow = LIUST53ImageBuffer.getBitmapStartRow(positionY+originalHeight,propdata.getScreenMode());
          tmpcursorcolumn++;
          currentWindow.setTmpCursorRow(tmpcursorrow);
          currentWindow.setTmpCursorColumn(tmpcursorcolumn);
          setProperCursorPosition(currentWindow.getTmpCursorRow(),currentWindow.getTmpCursorColumn(),currentWindow);
          currentWindow.updateWindowCursor() ;
          propdata.setCursorRow(currentWindow.getCursorRow());
          propdata.setCursorColumn(currentWindow.getCursorColumn());
        
          // 現在表示されている画像情報を保存
          LIUST53ImageTable result=new LIUST53ImageTable();
          result.setWidth(Width);
          result.setalignmentX(alignmentX);
          result.setalignmentY(alignmentY);
          result.setPositionX(positionX);
          result.setPositionY(positionY);
          result.setOriginalWidth(originalWidth);
          result.setOriginalHeight(originalHeight);
          result.setImagedata(liu53ImageBuffer.getImageDataForLIUST53(originalWidth,originalHeight));
          currentWindow.addViewImage(result);
        } catch (Exception e) {
        /* Log ERR */
        logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "internal error.");
        throw new JposException(JPOS_E_ILLEGAL, "internal error.");
        }
        break;
      default:
        /* Log ERR */
        logger.error("<<< displayBitmap" + "(Width=" + Width + ")[" + "JPOS_E_ILLEGAL] : " + "invalid width.");
        throw new JposException(JPOS_E_ILLEGAL, "invalid width.");
    }
  }
  /**
   * デバイスの座標位置にビットマップデータを表示する。
   * @param x 表示座標
   * @param y 表示座標
   * @param originalWidth 画像の幅
   * @param originalHeight 画像の高さ
   * @param bitmapData LIU形式のビットマップデータ
   * @param window 表示するウィンドウ
   */
  private void drawImage(int x, int y, int originalWidth, int originalHeight , byte[] bitmapData,LineDisplayWindow window) throws Exception {
    // 画像を表示している部分のウィンドウバッファをクリアする
    // ウィンドウとビューポートのサイズが同じである必要がある
    boolean clearWdo = true ;
    // The window must be exactly as large as its viewport; otherwise a bare Exception is thrown
    // and nothing is written.
    if(window.getWindowColumns()!=window.getViewportWidth()){
      clearWdo = false ;
    }
    if(window.getWindowRows()!=window.getViewportHeight()){
      clearWdo = false ;
    }
    if (clearWdo == false){
      logger.error("<<< drawImage invalid window size.");
      throw new Exception() ;
    }
    // The same happens when isBitmapDisplay reports that the image does not fit the window in this
    // screen mode.
    if(LIUST53ImageBuffer.isBitmapDisplay(x,y,originalWidth,originalHeight,window.getWindowColumns(),window.getWindowRows(),propdata.getScreenMode()) == false){
      logger.error("<<< drawImage can not display.");
      throw new Exception() ;
    }
    // Device coordinates are the viewport's pixel origin for this screen mode plus the
    // window-relative x and y.
    int drawpositionx = LIUST53ImageBuffer.getPositionXForDevice(window.getViewportStartColumn(),propdata.getScreenMode());
    int drawpositiony = LIUST53ImageBuffer.getPositionYForDevice(window.getViewportStartRow(),propdata.getScreenMode());
    drawpositionx += x;
    drawpositiony += y;
    int clearwdventx = 0;
    int clearwdventy = 0;
    // The character cells under the image are found: the starting column and row from the pixel
    // origin, and the number of columns and rows the image spans.
    clearwdventx = LIUST53ImageBuffer.getBitmapStartColumn(x,propdata.getScreenMode());
    clearwdventy = LIUST53ImageBuffer.getBitmapStartRow(y,propdata.getScreenMode());
    int clearwdcolumnlength = LIUST53ImageBuffer.getBitmapColumnSize(x,originalWidth,propdata.getScreenMode());
    int clearwdrowlength = LIUST53ImageBuffer.getBitmapRowSize(y,originalHeight,propdata.getScreenMode());
    int clearwdcolumndatalength = clearwdcolumnlength;
    // One row of spaces and matching default attributes is built once and reused for every covered
    // row.
    char[] blankString = createWhiteSpaceChars(clearwdcolumndatalength);
    LIUST53CharaAttr[] attr = new LIUST53CharaAttr[clearwdcolumndatalength];
    for( int i = 0 ; i < attr.length ; i++){
      attr[i] = new LIUST53CharaAttr();
    }
    //ウィンドウバッファクリア処理
    int ventstartx = 0;
    int positionofventstartx = 0;
    char deviceTmp[] = null;
    // For each covered row the start column is measured in display width, with characters above
    // 0xff counting 2 and others 1. ventstartx becomes the index just past the character where the
    // running width first reaches clearwdventx; for "AあB" and clearwdventx 3, A gives 1 and あ
    // gives 3, so ventstartx is 2.
    for(int i = clearwdventy ; i < clearwdventy + clearwdrowlength ; i++){
      positionofventstartx = 0;
      deviceTmp = window.getWindowData()[i];
      // 開始桁に達しない場合は行末からとなる
      ventstartx = deviceTmp.length;
      for(int j=0;j<deviceTmp.length;j++){
        if(deviceTmp[j]>0xff){
          positionofventstartx = positionofventstartx + 2;
          if(positionofventstartx>=clearwdventx){
            ventstartx = j+1;
            break;
          }
        }
        else{
          positionofventstartx++;
          if(positionofventstartx>=clearwdventx){
            ventstartx = j+1;
            break;
          }
        }
      }
      // Start column 0 must begin at index 0, because the loop above would otherwise stop after
      // the first character and give 1.
      if(clearwdventx == 0){
        ventstartx = 0;
      }
      if(IsC10LIUFlag && IsKanjiFlag){
        char[] currentChar=createWhiteSpaceChars(propdata.getColumns());
        window.updataKanjiString(new String(currentChar));
        window.updateWindowDataLIUSTC10(i, ventstartx, blankString);
      }
      else{
        window.updateWindowData(i, ventstartx, blankString) ;
      }
      window.updateWindowAttr(i, ventstartx, attr) ;
    }
    // After the window buffer is blanked, the viewport is refreshed from it.
    window.updateViewportForLIUST53() ;

    // ビューポートバッファクリア処理
    StringBuffer clearWindow;
    //LIU-53に送る
    for (int i = clearwdventy+currentWindow.getViewportRow(); i < clearwdventy+currentWindow.getViewportRow()+clearwdrowlength; i++) {
      //デバイス画面上1行のメモリのみクリアする
      clearWindow = new StringBuffer(String.valueOf(blankString));
      //デバイスカーソル移動・スペース送信
      deviceMgr.setDeviceCursor(i, currentWindow.getViewportColumn() + clearwdventx);
      deviceMgr.writeDevice(convertToBytes(clearWindow.toString()));
    }
    // The device mirror is refreshed from the current window before the bitmap command is sent, so
    // it holds blanks where the image sits.
    deviceViewData = currentWindow.updateDeviceViewData(deviceViewData,propdata) ;
    deviceMgr.writeDevice(getDisplayBitmapCmd(drawpositionx,drawpositiony,originalHeight,originalWidth,bitmapData));
  }

  /** 指定したパラメータからdisplayBitmapコマンドを作成する
   * @param x コマンドに設定するx座標
   * @param y コマンドに設定するy座標
   * @param bmpheight コマンドに設定する高さ
   * @param bmpwidth コマンドに設定する幅
   * @param imagebuffer コマンドに設定する画像情報
   * @return displayBitmapコマンド
   * @throws Exception 予期しないエラー
   */
  private byte[] getDisplayBitmapCmd(int x, int y, int bmpheight ,int bmpwidth, byte[] imagebuffer) throws Exception{
    // Any failure, such as a null imagebuffer, is rethrown as JposException with JPOS_E_ILLEGAL.
    try{
      char[] tmpX = Integer.toString(x).toCharArray();
      char[] tmpY = Integer.toString(y).toCharArray();
      char[] tmpH = Integer.toString(bmpheight).toCharArray();
      char[] tmpW = Integer.toString(bmpwidth).toCharArray();
      // The command is the fixed header, then x, y, height and width as decimal digits each
      // followed by ';', then the image bytes; the +4 covers the four separators. For x=12, y=0,
      // height=32, width=64 the header is followed by "12;0;32;64;".
      byte[] result = new byte[CMD_DISPLAY_BITMAP_HEAD.length+tmpX.length+tmpY.length+tmpH.length+tmpW.length+imagebuffer.length+4];
      int i=0;
      for(int j=0;j<CMD_DISPLAY_BITMAP_HEAD.length;j++){
        result[j]=CMD_DISPLAY_BITMAP_HEAD[j];
      }
      i = CMD_DISPLAY_BITMAP_HEAD.length;
      for(int j=0;j<tmpX.length;j++,i++){
        // Masking with 0x00FF keeps the low byte of each character, which for the digits and '-'
        // is its ASCII code.
        result[i]= (byte)(tmpX[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<tmpY.length;j++,i++){
        result[i]= (byte)(tmpY[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<tmpH.length;j++,i++){
        result[i]= (byte)(tmpH[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<tmpW.length;j++,i++){
       result[i]= (byte)(tmpW[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<imagebuffer.length;j++,i++){
        result[i]=imagebuffer[j];
      }
      return result;
    }
    catch(Exception e){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "()[" + "JPOS_E_ILLEGAL] : " + "internal error.");
      /* Error */
      throw new JposException(JPOS_E_ILLEGAL, "internal error.");
    }
  }
  /**
   * 指定したビットマップファイルを指定した番号に設定する。
   * 具体的にはJPOSレイヤで保持することを意味する。
   * @param  bitmapNumber ビットマップを登録する番号
   * @param  fileName イメージファイルのフルパス（空文字列の場合は登録を解除する）
   * @param  Width ビットマップの文字幅
   * @param  alignmentX 水平方向の配置
   * @param  alignmentY 垂直方向の配置
   * @exception JposException
   *<li>     JPOS_E_ILLEGAL     パラメータまたはファイルが不正。
   */
  private void setBitmapAction(int bitmapNumber, String fileName ,int Width ,int alignmentX, int alignmentY) throws JposException{
    // Numbers outside 1 to 100 are refused before any other check.
    if((bitmapNumber<1)||(bitmapNumber>100)){
      /* Log ERR */
      logger.error("<<< setBitmap" + "(bitmapNumber=" + bitmapNumber + ")[" + "JPOS_E_ILLEGAL] : " + "invalid bitmapNumber.");
      throw new JposException(JPOS_E_ILLEGAL, "invalid bitmapNumber.");
    }
    // Only Width -11 is accepted, the same rule displayBitmapAction applies.
    switch(Width){
      case -11:
        break;
      default:
        /* Log ERR */
        logger.error("<<< setBitmap" + "(Width=" + Width + ")[" + "JPOS_E_ILLEGAL] : " + "invalid Width.");
        throw new JposException(JPOS_E_ILLEGAL, "invalid Width.");
    }
    // An alignment is valid when it is -1, -2, -3 or any value of zero or more; other negative
    // values throw. alignmentY follows the same rule below.
    switch(alignmentX){
      case -1:
      case -2:
      case -3:
          break;
      default:
        if(alignmentX < 0){
          /* Log ERR */
          logger.error("<<< setBitmap" + "(alignmentX=" + alignmentX + ")[" + "JPOS_E_ILLEGAL] : " + "invalid alignmentX.");
          throw new JposException(JPOS_E_ILLEGAL, "invalid alignmentX.");
        }
        break;
    }
    switch(alignmentY){
      case -1:
      case -2:
      case -3:
          break;
      default:
        if(alignmentY < 0){
          /* Log ERR */
          logger.error("<<< setBitmap" + "(alignmentY=" + alignmentY + ")[" + "JPOS_E_ILLEGAL] : " + "invalid alignmentY.");
          throw new JposException(JPOS_E_ILLEGAL, "invalid alignmentY.");
        }
        break;
    }
    // An empty file name removes the entry for this number, with no error when none exists; a null
    // file name throws NullPointerException here.
    if(fileName.compareTo("") == 0){
      //clear
      Integer key=new Integer(bitmapNumber);
      imageTable.remove(key);
    }
    else{
      byte[] allImageData = getBitmapData(fileName);
      if(allImageData == null){
        /* Log ERR */
        logger.error("<<< setBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "can not load file.");
        throw new JposException(JPOS_E_ILLEGAL, "can not load file.");
      }
      LIUST53ImageBuffer liu53ImageBuffer = new LIUST53ImageBuffer(allImageData);
      if(liu53ImageBuffer.isBitmap() == false){
        /* Log ERR */
        logger.error("<<< setBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not bitmap file.");
        throw new JposException(JPOS_E_ILLEGAL, "not bitmap file.");
      }
      if(liu53ImageBuffer.isBitmapColor2() == false){
        /* Log ERR */
        logger.error("<<< setBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not monochrome bitmap file.");
        throw new JposException(JPOS_E_ILLEGAL, "not monochrome bitmap file.");
      }
      // The stored record keeps alignment, pixel size and converted image data but no position; an
      // existing entry with the same number is replaced.
      LIUST53ImageTable result=new LIUST53ImageTable();
      result.setWidth(Width);
      result.setalignmentX(alignmentX);
      result.setalignmentY(alignmentY);
      result.setOriginalWidth(liu53ImageBuffer.getBitmapWidth());
      result.setOriginalHeight(liu53ImageBuffer.getBitmapHeight());
      result.setImagedata(liu53ImageBuffer.getImageDataForLIUST53(liu53ImageBuffer.getBitmapWidth(),liu53ImageBuffer.getBitmapHeight()));
      Integer key=new Integer(bitmapNumber);
      imageTable.put(key,result);
    }
  }
  /**
   * ビットマップファイルを読み込む。
   * @param  fileName イメージファイルのフルパス
   * @return ビットマップのバイト配列（読み込めない場合はnull）
   */
  private byte[] getBitmapData(String fileName){
    byte[] result = null;
    FileInputStream fin = null;
    try{
      // The buffer is sized from File.length before opening; a missing file makes the stream
      // constructor throw, and any exception gives null, which callers turn into can not load
      // file.
      byte[] data = new byte[(int)(new File(fileName)).length()];
      fin = new FileInputStream(fileName);
      fin.read(data);
      fin.close();
      result=data;
    } catch ( Exception e ) {
      result=null;
    }
    return result ;
  }
  /** ESC文字をもつ文字配列から制御シーケンスを削除する。
   * @param s 変換対象
   * @return 変換後文字配列
   */
  private char[] StringToWindowData(String s) throws Exception{
    // Output never grows longer than the input, so an input-sized buffer suffices; it is trimmed
    // to outputDataPosition at the end.
    char[] inputData = s.toCharArray();
    // 処理結果バッファ
    char[] outputData = new char[inputData.length];
    // 処理結果バッファの添字ポインタ
    int outputDataPosition = 0;
    // 利用者が指定した情報のチェック、変換
    for(int i=0; i<inputData.length; i++){
      // Characters other than ESC are copied as they are.
      if(inputData[i] != '\u001b'){
        // 現在のループでチェック中の文字がESCではない場合
        outputData[outputDataPosition] = inputData[i];
        outputDataPosition++;
      }
      else{
        // 現在のループでチェック中の文字がESCである場合
        if((inputData.length-i >= CMD_ESC_REVERSE.length)&&(String.valueOf(inputData,i,CMD_ESC_REVERSE.length).equals(String.valueOf(CMD_ESC_REVERSE)))){
          // 現在のループで、予め定義された制御文字からチェック対象部分を比べた場合
          // 一致した場合

          // リバース表示ONの際に、直後にESCがある場合(または末尾の場合)はエスケープする
          if(i+CMD_ESC_REVERSE.length == inputData.length || inputData[i+CMD_ESC_REVERSE.length] == '\u001b'){
            // ESCをエスケープする
            i = i + CMD_ESC_REVERSE.length -1;
          }
          else{
            // Reached when CMD_ESC_REVERSE matches at i and no ESC follows: the sequence is
            // dropped, the next character is copied, and i lands on it so the loop increment
            // passes it. If an ESC follows instead, i stops just before it so the next pass treats
            // it as a new sequence. With a 3-character sequence at i=0, input[3] is copied and
            // scanning resumes at 4.
            outputData[outputDataPosition] = inputData[i+CMD_ESC_REVERSE.length];
            outputDataPosition++;
            i = i + CMD_ESC_REVERSE.length;
          }
        }
        else if((inputData.length-i >= CMD_ESC_BLINK.length)&&(String.valueOf(inputData,i,CMD_ESC_BLINK.length).equals(String.valueOf(CMD_ESC_BLINK)))){
          // 現在のループで、予め定義された制御文字からチェック対象部分を比べた場合
          // 一致した場合

          // ブリンクONの際に、直後にESCがある場合(または末尾の場合)はエスケープする
          if(i+CMD_ESC_BLINK.length == inputData.length || inputData[i+CMD_ESC_BLINK.length] == '\u001b'){
            // ESCをエスケープする
            i = i + CMD_ESC_BLINK.length -1;
          }
          else{
            // 後方にESCの連続なしと判断
            outputData[outputDataPosition] = inputData[i+CMD_ESC_BLINK.length];
            // The blink sequence is dropped the same way as the reverse one, keeping only the
            // character after it.
            outputDataPosition++;
            i = i + CMD_ESC_BLINK.length;
          }
        }
        else if((inputData.length-i >= CMD_ESC_NORMAL.length)&&(String.valueOf(inputData,i,CMD_ESC_NORMAL.length).equals(String.valueOf(CMD_ESC_NORMAL)))){
          // 現在のループで、予め定義された制御文字からチェック対象部分を比べた場合
          // 一致した場合

          // 全属性OFFの際に、直後にESCがある場合(または末尾の場合)はエスケープする
          if(i+CMD_ESC_NORMAL.length == inputData.length || inputData[i+CMD_ESC_NORMAL.length] == '\u001b'){
            // ESCをエスケープする
            i = i + CMD_ESC_NORMAL.length -1;
          }
          else{
            // 後方にESCの連続なしと判断
            outputData[outputDataPosition] = inputData[i+CMD_ESC_NORMAL.length];
            // The normal sequence is handled exactly like the reverse and blink ones.
            outputDataPosition++;
            i = i + CMD_ESC_NORMAL.length;
          }
        }
        else if((inputData.length-i >= CMD_ESC_BITMAP_START.length+2) &&
          (String.valueOf(inputData,i,CMD_ESC_BITMAP_START.length).equals(String.valueOf(CMD_ESC_BITMAP_START))) &&
          (inputData[i+CMD_ESC_BITMAP_START.length+1] == 'B') ){
          // ビットマップを指定するエスケープシーケンスの場合
          outputData[outputDataPosition] = inputData[i+CMD_ESC_BITMAP_START.length];
          // 'B'の指定は読み飛ばす
          i = i + CMD_ESC_BITMAP_START.length+1;
          // A bitmap sequence is the start marker, one character and a 'B'; the marker and 'B' are
          // dropped and the middle character kept. With a 2-character marker at i, input[i+2] is
          // copied and scanning resumes at i+4.
          outputDataPosition++;
        }

        else{
          // 前方に有効な制御文字なしと判断
          outputData[outputDataPosition] = inputData[i];
          // An ESC that starts no known sequence is copied into the output unchanged.
          outputDataPosition++;
        } //if-else if(ESC連続チェック)
      } // if-else(ESCチェック)
    }
    // 処理結果配列を適切な長さに調整する
    char[] outputData2 = new char[outputDataPosition];
    // Only the filled prefix is copied, so the result length equals the number of characters kept.
    for( int i = 0 ; i < outputData2.length ; i++){
      outputData2[i] = outputData[i];
    }
    return outputData2;
  }
		
	// Check the string and convert it to the attributes
	private LIUST53CharaAttr[] StringToWindowAttr(String str,int attribute) throws Exception  {

		// charCnt walks the raw input including escape sequences while index walks the display
		// characters from StringToWindowData, so attributes set by a sequence carry over to the
		// next visible character.
		int		charCnt;
		boolean blinkBit = false;
		boolean rectBit  = false;
		boolean normalBit =false;
		boolean bitmapBit =false;
		char[]  chr;
		char[]  charArray;
		chr = str.toCharArray();	
		int index = 0;
		
		logger.info("<<< 081028 StringToWindowAttr str=" + str + " attribute="+ attribute);

		charArray = StringToWindowData(str);
		
		// Every slot is filled up front so entries past the last scanned character are never null.
		LIUST53CharaAttr[] charAttr = new LIUST53CharaAttr[charArray.length];
		for ( int i=0 ; i<charArray.length ; i++ ){
			charAttr[i] = new LIUST53CharaAttr();
		}

		logger.info("<<< 081028 charData.length =" + charArray.length);

		// Example: input of a reverse sequence followed by "AB" sets rectBit, moves charCnt onto
		// 'A', and both 'A' and 'B' get reverse, because the flags persist until another sequence
		// changes them.
		for ( charCnt=0 ; charCnt<chr.length ; charCnt++ ) {
			if ( chr[charCnt] == '\u001b' ) {
					// INVERT
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_REVERSE.length) 
						&& String.valueOf(chr,charCnt,CMD_ESC_REVERSE.length).equals(String.valueOf(CMD_ESC_REVERSE)) ) {
					// An attribute value of 0 or 1 keeps reverse from being turned on; 0 or 2
					// keeps blink off; the normal sequence always applies.
					if (attribute != 0 && attribute != 1 )
					{
						rectBit = true;
						blinkBit = false;
						normalBit = false;
					}
					// When another escape follows directly, charCnt is left on the last character
					// of this sequence so the loop increment lands on the next ESC, and chained
					// sequences use no attribute slot.
					if(charCnt + CMD_ESC_REVERSE.length == chr.length || chr[charCnt + CMD_ESC_REVERSE.length ] == '\u001b' ){
						charCnt = charCnt + CMD_ESC_REVERSE.length - 1;
						continue;
					}
					// Otherwise charCnt stands on the first character after the sequence; the
					// blink, normal and bitmap tests below then start from that new position.
					charCnt = charCnt + CMD_ESC_REVERSE.length;
				}
					// BLINK
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_BLINK.length ) 
						&& String.valueOf(chr,charCnt,CMD_ESC_BLINK.length).equals(String.valueOf(CMD_ESC_BLINK)) ) {
					if(attribute != 0 && attribute != 2)
					{
						blinkBit = true;
						rectBit = false;
						normalBit = false;
					}

					if(charCnt + CMD_ESC_BLINK.length == chr.length || chr[charCnt + CMD_ESC_BLINK.length ] == '\u001b' ){
						charCnt = charCnt + CMD_ESC_BLINK.length - 1;
						continue;
					}
					charCnt = charCnt + CMD_ESC_BLINK.length;
				}
					// NORMAL
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_NORMAL.length ) 
						&& String.valueOf(chr,charCnt,CMD_ESC_NORMAL.length).equals(String.valueOf(CMD_ESC_NORMAL)) ) {
					normalBit = true;
					blinkBit = false;
					rectBit = false;
					if(charCnt + CMD_ESC_NORMAL.length == chr.length || chr[charCnt + CMD_ESC_NORMAL.length ] == '\u001b'){
						charCnt = charCnt + CMD_ESC_NORMAL.length - 1;
						continue;
					}
					charCnt = charCnt + CMD_ESC_NORMAL.length;
				}
					// BITMAP
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_BITMAP_START.length +2) 
						&& String.valueOf(chr,charCnt,CMD_ESC_BITMAP_START.length).equals(String.valueOf(CMD_ESC_BITMAP_START))
						&& chr[charCnt+CMD_ESC_BITMAP_START.length+1] == 'B' ){
					bitmapBit = true;
					charCnt = charCnt + CMD_ESC_BITMAP_START.length +1 ;
				}
			}
			charAttr[index].setReverseAttribute(rectBit);
			charAttr[index].setBlinkAttribute(blinkBit);
			// While normalBit stays set, every later character is reset, clearing reverse and
			// blink.
			if ( normalBit ) {
				charAttr[index].resetAttribute();
			}
			charAttr[index].setBitmapAttribute(bitmapBit);
			// Unlike reverse and blink, the bitmap mark applies to one slot only.
			bitmapBit = false;
			index++;
			// The display data is shorter than the raw input once escapes are removed, so the scan
			// stops when every slot is filled.
			if ( index >= charArray.length ) {
				return charAttr;
			}
		}
		return charAttr;
	}
	
	// create device commands to output
	private byte[] getWriteDeviceCommand(char[] charData,LIUST53CharaAttr[] charAttr) throws Exception{

		int	readCnt;
		byte[] walker = null;
		boolean blinkbit =false;
		boolean invertbit = false;
		// The two arrays must pair one to one; otherwise a plain Exception is thrown.
		if ( charData.length != charAttr.length ) {
			throw new Exception();
		}
			// BITMAP
		if ( charAttr[0].isBitmap() ) {
			int key = charData[0] - '0';
			LIUST53ImageTable Imagedata = (LIUST53ImageTable)imageTable.get(new Integer(key));
			if ( Imagedata != null ){
				walker = getDisplayBitmapCmd(
						LIUST53ImageBuffer.getPositionXForDevice(
								currentWindow.getViewportStartColumn(),
								propdata.getScreenMode()
								) + Imagedata.getPositionX(),
						LIUST53ImageBuffer.getPositionYForDevice(
								currentWindow.getViewportStartRow(),
								propdata.getScreenMode()
								) + Imagedata.getPositionY(),
						Imagedata.getOriginalHeight(),
						Imagedata.getOriginalWidth(),
						Imagedata.getImagedata()
						);
			}
			return walker;
		}
		
			// TEXT
		int writeDataCharCnt = 0;
		// First pass only sizes the buffer: one slot per character plus the length of each
		// attribute switch, stopping at the first bitmap slot.
		for ( int i = 0 ; i<charData.length; i++, writeDataCharCnt++ ) {
			if ( charAttr[i].isBitmap() ) {
				break;
			}
			
			if ( charAttr[i].isNormal() ) {
				if ( blinkbit || invertbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_NORMAL.length;
				}
				blinkbit =false;
				invertbit = false;
			}
			if ( charAttr[i].isBlink() ) {
				if ( !blinkbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_BLINK.length;
					blinkbit = true;
				}
			}
			else {
				if ( blinkbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_NORMAL.length;
					blinkbit =false;
				}
			}
			if ( charAttr[i].isReverse() ) {
				if ( !invertbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_REVERSE.length;
					invertbit = true;
				}
			}
			else {
				if ( invertbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_NORMAL.length;
					invertbit = false;
				}
			}
		}
		// Extra room is reserved for the normal sequence always appended at the end.
		char [] writeData = new char[writeDataCharCnt + CMD_CHARACTER_NORMAL.length];
		blinkbit =false;
		invertbit = false;
		int charCnt=0;
		for ( int i = 0 ; i < charData.length; i++ ) {
			if ( charAttr[i].isBitmap() ) {
				break;
			}
			if ( charAttr[i].isNormal() ) {
				if ( blinkbit || invertbit ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
					}
					charCnt = charCnt + readCnt;
				}
				blinkbit =false;
				invertbit = false;
			}
			if ( charAttr[i].isBlink() ) {
				// Going from reverse to blink-only emits a normal sequence first, since the
				// switches used here have no separate reverse-off command.
				if ( invertbit && !charAttr[i].isReverse() ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
					}
					charCnt = charCnt + readCnt;
					invertbit = false;
				}
				if ( !blinkbit ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_BLINK.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_BLINK[readCnt];
					}
					charCnt = charCnt + readCnt;
					blinkbit = true;
				}
			}
			if ( charAttr[i].isReverse() ) {
				// Same rule the other way: blink is cleared with a normal sequence before reverse
				// alone starts.
				if ( blinkbit && !charAttr[i].isBlink() ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
					}
					charCnt = charCnt + readCnt;
					blinkbit = false;
				}
				if ( !invertbit ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_REVERSE.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_REVERSE[readCnt];
					}
					charCnt = charCnt + readCnt;
					invertbit = true;
				}
			}
			writeData[charCnt] = charData[i];
			charCnt++;
			// Stops filling once only the room for the closing sequence is left, so the writes
			// below stay inside writeData.
			if ( charCnt >= writeData.length - CMD_CHARACTER_NORMAL.length ) {
				break;
			}
		}
		// Always closing with the normal sequence leaves the device back in normal mode after each
		// write.
		for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
			writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
		}

		// Character set 932 is encoded as Shift-JIS; every other set goes through convertToBytes.
		if ( propdata.getCharacterSet() == CHARACTER_SET_SHIFT_JIS ){
			walker = String.valueOf(writeData).getBytes( "Shift-JIS" );
		}
		else {
			walker = convertToBytes(String.valueOf(writeData));
		}
		return walker;
	}

	// Acquire the largest number of characters that can be output on a single line
	private int getLengthOfLine(char[] charData ,LIUST53CharaAttr[] charAttr, LineDisplayWindow display) throws Exception{
		// Returns how many input characters one line consumes: it stops when the columns are full,
		// after a line break pair, or at a bitmap slot.
		int writeDataCharCnt		= 0;
		int checkDataCharCnt		= 0;
		LineDisplayWindow localWindow = display;
		
		// Columns left from the temporary cursor; for example, width 20 with the cursor at 15
		// gives 5.
		int maxColumns = localWindow.getWindowColumns()-localWindow.getTmpCursorColumn(); 
		for ( int i = 0 ; i<charData.length && writeDataCharCnt < maxColumns ; i++, checkDataCharCnt++ ) {
			if ( charAttr[i].isBitmap() ) {
				if ( i == 0 ) {
					// A bitmap in the first slot is consumed so the caller advances; a later one
					// ends the line before it. The loop's own increment does not run after a
					// break, so the counters are bumped by hand.
					i++;
					checkDataCharCnt++;
				}
				break;
			}
			// A CR followed by LF, or an LF followed by CR, is consumed as one break together with
			// its partner.
			if ( charData[i] == '\r'){
				if ( i+1 < charData.length && charData[i+1] == '\n' ){
					i++;
					checkDataCharCnt++;
				}
				i++;
				checkDataCharCnt++;
				break;
			}
			if ( charData[i] == '\n') {
				if ( i+1 < charData.length && charData[i+1] == '\r' ){
					i++;
					checkDataCharCnt++;
				}
				i++;
				checkDataCharCnt++;
				break;	
			} 
			// Characters above 0xFF take two columns. Example with maxColumns 5 and input "ab"
			// plus two wide characters: the widths add up to 2, then 4, then 6, which exceeds 5,
			// so 3 is returned and the second wide character starts the next line.
			if ( charData[i] > 0x00FF) {
				writeDataCharCnt = writeDataCharCnt + 2 ;
				if ( writeDataCharCnt > maxColumns ) {
					return checkDataCharCnt;
				}
			}
			else {
				writeDataCharCnt++;
			}
		}
		return checkDataCharCnt ;
	}

	// Map a character to one the LIU-WD111 numeric display can show, otherwise a blank
	private String LIUWD111StringChecking(char chr) throws Exception {
		// Only digits, '-', '=' and '.' pass through; anything else becomes one blank, so the
		// result is always a single character.
		switch(chr) {
		// Digits 0 to 9
		case '0':
			return "0";
		case '1':
			return "1";
		case '2':
			return "2";
		case '3':
			return "3";
		case '4':
			return "4";
		case '5':
			return "5";
		case '6':
			return "6";
		case '7':
			return "7";
		case '8':
			return "8";
		case '9':
			return "9";
	   
		//Symbol judgment
		case '-':
			return "-";
		case '=':
			return "=";
		case '.':
			return ".";
		}
		
		return " ";
	}

	// Split the LIU-WD111 string into its characters and the location information of the decimal points
	private void LIUWD111ExtractDot(String source, StringBuffer dotPlace, StringBuffer numData) throws Exception {
		// Builds two buffers of equal length. A dot right after a character marks that character's
		// position, while a dot with no character before it gets a blank position of its own.
		// Example "1.2..3" gives numData "12 3" and dotPlace "... ".
		String chk = source;
		while( chk.length() > 0 ){
			if ( chk.charAt(0) == '.' ) {
				dotPlace.append('.');
				numData.append(' ');
				chk = chk.substring(1,chk.length());
			}else{
				numData.append(chk.charAt(0));
				if ( chk.length() > 1 ) {
					if ( chk.charAt(1) == '.' ) {
						dotPlace.append('.');
						chk = chk.substring(2,chk.length());
					} else {
						dotPlace.append(' ');
						chk = chk.substring(1,chk.length());
					}
				} else {
					dotPlace.append(' ');
					chk = chk.substring(1,chk.length());
				}
			}
		}
	}

	// Character distinguishes by one byte of double byte character and arranges each of them into a two-dimensional array.
	private String[] ProcessStringToBytesChar(String str) throws Exception {
		try {
			String strPara = str;
			// Each byte is stored as a char, so negative bytes become sign-extended values; later
			// code masks them with 0xFF to get the byte back.
			byte[] btChar = strPara.getBytes("GB18030");
			char[] dataHigh = new char[btChar.length];
			char[] dataLow = new char[btChar.length];
			int l = 0;
			int intOut;
			for (int i = 0; i < btChar.length; i++) {
				dataHigh[l] = (char) btChar[i];
				intOut = (btChar[i]) & 0xFF;
				// A lead byte from 129 to 254 starts a multibyte character and its next byte also
				// goes into row one; if that second byte is from 48 to 57, the sequence is four
				// bytes long and bytes three and four go into row two under the first two.
				if (intOut > 128 && intOut < 255) {
					i = i + 1;
					l++;
					if (i < btChar.length) {
						dataHigh[l] = (char) btChar[i];
						intOut = (btChar[i]) & 0xFF;
						if (intOut > 47 && intOut < 58) {
							i = i + 1;
							if (i < btChar.length) {
								dataLow[l - 1] = (char) btChar[i];
							}
							i = i + 1;
							if (i < btChar.length) {
								dataLow[l] = (char) btChar[i];
							}
						}
					}
				}
				l++;
			}
			char[] Ret1 = new char[l];
			for (int i = 0; i < l; i++) {
				Ret1[i] = dataHigh[i];
			}
			char[] Ret2 = new char[l];
			for (int i = 0; i < l; i++) {
				Ret2[i] = dataLow[i];
			}
			// Both rows have length l, one entry per position; on any exception the error is
			// logged and null is returned.
			return new String[] { new String(Ret1), new String(Ret2) };
		} catch (Exception e) {
			logger.error("ProcessStringToBytesChar error" + e);
			return null;
		}
	}

	// Take the first character (single or double byte) from the two-row array; a double byte
	// character that would start in the last column is replaced by blanks.
	private char[][] getTeletypeString(char[][] str, int intCnt, int intI) throws Exception {
		// Returns the first character's slice of the two rows: width 2 for a lead byte and 1
		// otherwise. When a lead byte would need two columns and intCnt + 1 equals intI, one blank
		// per row is returned instead. An empty first row throws inside the try, and null is
		// returned.
		try {
			char[][] arrayNewData;
			int intOut = 0;
			int l = 0;
			int i = 0;
			boolean blnFlg = false;
			if (i < str.length) {
				i = 0;
				intOut = (str[0][i]) & 0xFF;
				if (intOut > 128 && intOut < 255) {
					if (intCnt + 1 == intI) {
						blnFlg = true;
						l = 1;
					} else {
						l = 2;
					}
				} else {
					l = 1;
				}
			}
			arrayNewData = new char[2][l];
			for (i = 0; i < l; i++) {
				if (blnFlg == true) {
					arrayNewData[0][i] = ' ';
					arrayNewData[1][i] = ' ';
				} else {
					arrayNewData[0][i] = str[0][i];
					arrayNewData[1][i] = str[1][i];
				}
			}
			return arrayNewData;
		} catch (Exception e) {
			logger.error("ProcessStringToBytesChar error" + e);
			return null;
		}
	}

	// Set Canonical Name
	private void SetCanonicalName(int characterSet) {
		// Sets 0 to 12 all map to Cp437, 13 to 17 and 99 to the listed code pages, and 112 or any
		// other value resets the name to an empty string.
		switch( characterSet ) {
		case 0:
			CanonicalName = "Cp437";
			break;
		case 1:
			CanonicalName = "Cp437";
			break;
		case 2:
			CanonicalName = "Cp437";
			break;
		case 3:
			CanonicalName = "Cp437";
			break;
		case 4:
			CanonicalName = "Cp437";
			break;
		case 5:
			CanonicalName = "Cp437";
			break;
		case 6:
			CanonicalName = "Cp437";
			break;
		case 7:
			CanonicalName = "Cp437";
			break;
		case 8:
			CanonicalName = "Cp437";
			break;
		case 9:
			CanonicalName = "Cp437";
			break;
		case 10:
			CanonicalName = "Cp437";
			break;
		case 11:
			CanonicalName = "Cp437";
			break;
		case 12:
			CanonicalName = "Cp437";
			break;
		case 13: //MS Latin(Cp852)
			CanonicalName = "Cp852";
			break;
		case 14: // MS Multinational Latin I (Cp850)
			CanonicalName = "Cp850";
			break;
		case 15: // Greek(Cp737)
			CanonicalName = "Cp737";
			break;
		case 16: // Greek(Cp869)
			CanonicalName = "Cp869";
			break;
		case 17: // Russian(Cp866)
			CanonicalName = "Cp866";
			break;
		case 99: // JapanSJIS-Shift(Cp932)
			CanonicalName = "Cp932";
			break;
		case 112: // Unicode
			CanonicalName = "";
			break;
		default:
			CanonicalName = "";
			break;
		}
	}
	


	
		/**
		 * Window number execution thread
		 * @ingroup grpLineDisplayService
		 */
	private class WindowThread implements Runnable {

		/** Window object */
		private LineDisplayWindow		win						;
			/** Thread */
		private Thread					thr						;
			/** Thread execute flag */
		private volatile boolean				windowThreadRunFlag	= false;					// thread execute flag
			/** Thread stop flag */
		private volatile boolean				stopThreadEnabledFlag	= false;					// thread stop flag
			/** Teletype running flag */
		private volatile boolean				teleTypeRunFlag	= false;
	        /** Teletype data queue */
		private Vector<Object>		teleTypeQueue;
	        /** Marquee repeating flag */
		private boolean					marqueeRepeatFlag	= false;
		
		/**
		 * Construct thread
		 * <dl>
		 * <li>Keep the window object.
		 * <li>Mark the thread as stopped and create an empty teletype data queue.
		 * </dl>
		 * @param win Specify window object.
		 */
		public WindowThread( LineDisplayWindow win ){
			this.win = win;
			// True means "not running"; run clears it on entry to its loop and sets it again on
			// every way out.
			this.stopThreadEnabledFlag  = true;
			this.teleTypeQueue		= new Vector<Object>();
		}
		
		/**
		 * Thread while loop
		 * <dl>
		 * <li>Check window for each marquee type.
		 * <li>Run method connected to each marquee type. 
		 * <li>Otherwise write queued teletype data; leave the loop when no teletype output is running.
		 * <li>The LIUST-53 model is handled by its own routine.
		 * </dl>
		 */
		public void run() {
			try {
				Thread.sleep(10L);
				// One model name sends the thread to a separate routine; every other model uses
				// the loop below.
				if (!lineDisplayDiscernment.getModelName().equals("LIUST-53") ){
					logger.debug("run() is being executed.");
					stopThreadEnabledFlag = false;
					// The loop is checked once per pass; run itself never changes
					// windowThreadRunFlag.
					while(windowThreadRunFlag) {
						try {
							// Marquee types 1 to 4 take the scroll path; any other type takes the
							// teletype path.
							if ((win.getMarqueeType() == 1) ||
									(win.getMarqueeType() == 2) ||
									(win.getMarqueeType() == 3) ||
									(win.getMarqueeType() == 4)) {
								// The view update and the scroll step run under the shared lock so
								// they do not interleave with other code holding it.
								synchronized(mutex) {
									logger.debug("MarqueeThread is running.");
									logger.debug(
											"MarqueeUnitWait=" + propdata.getMarqueeUnitWait());
									doMarqueeViewUpdate();
									// Marquee format 0 selects the walk scroll; any other format
									// selects the place scroll.
									if(win.getMarqueeFormat() == 0) {
										logger.debug("doWalkScroll is running.");
										doWalkScroll(win.getMarqueeType());
									}
									else {
										logger.debug("doPlaceScroll is running.");
										doPlaceScroll(win.getMarqueeType());
									}
								}
								// After one repeat wait the flag is cleared, so later passes use
								// the unit wait again; run never sets it to true.
								if( this.marqueeRepeatFlag ){
									Thread.sleep( win.getMarqueeRepeatWait() );
									this.marqueeRepeatFlag = false;
								}
								else {
									Thread.sleep( win.getMarqueeUnitWait() );
								}
							}
							else {
								logger.debug("TeleTypeThread is running.");
								logger.debug("teleTypeQueue size="+this.teleTypeQueue.size());
								Thread.sleep(1L);
								// Once teleTypeRunFlag is false the loop breaks and the thread
								// ends, and an empty queue clears that flag, so a teletype thread
								// exits after the queue drains.
								if(this.teleTypeRunFlag) {
									if( !this.teleTypeQueue.isEmpty()){
										TeleTypeDisplayData data	;
										// The head element is read under the lock but written
										// outside it, then removed by identity, so other threads
										// can append while the device write is in progress.
										synchronized( mutex ) {
											data = (TeleTypeDisplayData) this.teleTypeQueue.firstElement();
											logger.debug("teleTypeQueue is picked out");
										}
										if ( IsC10LIUFlag && IsKanjiFlag ){
											teleTypeWriteDeviceLIUSTC10(	data.getDisplayRow(),
													data.getDisplayColumn(),
													data.getDisplayData(),
													data.getDisplayKanjiString()	);
										}
										else {
											teleTypeWriteDevice(	data.getDisplayRow(),
													data.getDisplayColumn(),
													data.getDisplayData()	);
										}
										logger.debug("teleTypeWriteDevice is executed");
										synchronized( mutex ) {
											this.teleTypeQueue.removeElement( data );
											logger.debug("teleTypeQueue is removed");
										}
									}
									else {
										logger.debug("teleTypeRunFlag set false");
										this.teleTypeRunFlag = false;
									}
								}
								else {
									break;
								}
							}
						}
						catch(JposException je) {
							// A JposException only ends the current pass; the loop goes on.
							logger.error("Window " + win.getWindowNumber() + " : Thread is error.");
						}
					}
					logger.debug("Window : " + win.getWindowNumber() + " ,stopThreadEnabledFlag = true");
					this.stopThreadEnabledFlag = true;

				}
				else {
					runForLIUST53();		// LIUST-53 used
				}
			}
			catch ( InterruptedException e ){
				// An interrupt during any sleep ends the thread and marks it stopped; null
				// pointers are logged at debug level and other exceptions at error level.
				logger.debug("Window " + win.getWindowNumber() + " : Thread is stopping.");
				this.stopThreadEnabledFlag = true;
			}
			
			catch ( NullPointerException e ){
				logger.debug("Window " + win.getWindowNumber() + " : Thread is NullPointerException error. : " + e);
				this.stopThreadEnabledFlag = true;
			}
			catch ( Exception e ){
				logger.error("Window " + win.getWindowNumber() + " : Thread is internal error. : " + e);
				this.stopThreadEnabledFlag = true;
			}
		}	// run()

    /**
     * Each pass of the loop either advances the marquee by one step or writes one whole queued
     * teletype item.
     */
    private void runForLIUST53() throws Exception {

      logger.debug("run() is being executed.");
        // Reset on entry so that pollers see the thread as running until the loop exits.
        stopThreadEnabledFlag = false;
      while (windowThreadRunFlag) {
        try {
          // marquee types 1 to 4: up, down, left, right
          if (win.getMarqueeType() == 1
              || win.getMarqueeType() == 2
              || win.getMarqueeType() == 3
              || win.getMarqueeType() == 4) {

            // The view update and the scroll step happen under one lock, so no other writer
            // changes the window between them.
            synchronized(mutex) {
              logger.debug("MarqueeThread is running.");
              logger.debug("MarqueeUnitWait=" + propdata.getMarqueeUnitWait());
              doMarqueeViewUpdateForLIUST53();
              // marquee format 0: walk
              if ((win.getMarqueeFormat() == 0)) {
                logger.debug("doWalkScrollForLIUST53 is running.");
                doWalkScrollForLIUST53(win.getMarqueeType());
              }
              else {
                logger.debug("doPlaceScrollForLIUST53 is running.");
                doPlaceScrollForLIUST53(win.getMarqueeType());
              }
            }

            // The sleep is outside the lock. After a wrap there is one pause of the repeat wait,
            // and then unit waits again; for example, with a unit wait of 100 and a repeat wait of
            // 1000, each cycle ends with a single 1000 ms pause.
            if (marqueeRepeatFlag == true) {
              Thread.sleep(win.getMarqueeRepeatWait());
              marqueeRepeatFlag = false;
            } else {
              Thread.sleep(win.getMarqueeUnitWait());
            }

          } else {

            logger.debug("TeleTypeThread is running.");
            logger.debug("teleTypeQueue size=" + teleTypeQueue.size());
            // This short pause on every pass keeps the teletype branch from spinning at full
            // speed.
            Thread.sleep(1);

            if (teleTypeRunFlag) {
              if (!teleTypeQueue.isEmpty()) {
                TeleTypeDisplayData teletypeData;
                synchronized(mutex) {
                  // The head is only peeked here, so isEmpty stays false while the item is being
                  // written and callers see output as still busy.
                  teletypeData = (TeleTypeDisplayData) teleTypeQueue.firstElement();
                  logger.debug("teleTypeQueue is picked out");
                }
                // Called outside the lock because the write takes and releases mutex on its own
                // for each character, with waits in between.
                teleTypeWriteDeviceForLIUST53(teletypeData.getDisplayRow(),
                                              teletypeData.getDisplayColumn(),
                                              teletypeData.getDisplayData(),
                                              teletypeData.getDisplayAttribute());
 
                logger.debug("teleTypeWriteDeviceForLIUST53 is executed");
                synchronized(mutex) {
                  // Removes the item peeked above once its whole text has gone out.
                  teleTypeQueue.removeElement(teletypeData);
                  logger.debug("teleTypeQueue is removed");
                }
              } else {
                // The queue is drained, so clearing the flag makes the next pass break and ends
                // this thread.
                logger.debug("teleTypeRunFlag set false");
		teleTypeRunFlag = false;
              }
            } else {
              break;
            }
          }
        } catch(JposException e) {
          // Only JposException is caught and the loop goes on; any other exception, including an
          // interrupted sleep, leaves the method before stopThreadEnabledFlag is set.
          logger.error("Window " + win.getWindowNumber() + " : Thread is error."); 
        }
      }
      logger.debug("Window : "+win.getWindowNumber()+" ,stopThreadEnabledFlag = true");
      // Tells pollers that the loop has exited.
      stopThreadEnabledFlag =true;
    }

    /**
     * The run flag is set before start so that the loop's first check already sees it as true.
     */
    public void startThread() throws Exception {

      windowThreadRunFlag = true;
      // Running from here on, so a caller that waits for the stop does not take a thread that
      // has not yet reached run() for a stopped one and start a second.
      stopThreadEnabledFlag = false;
      thr = new Thread(this);
      thr.start();
    } /* end startThread() */

    /**
     * Only clears the flag and drops the reference without waiting; the worker finishes its
     * current character or sleep, and callers poll getStopThreadEnabledFlag to know when it is
     * done.
     */
    public void endThread() throws Exception {

      windowThreadRunFlag = false;
      thr = null;
      logger.debug("WindowThread : Window " + win.getWindowNumber() + " : Thread is end");
    } /* end endThread() */

    public LineDisplayWindow getWindow() {

      return win;
    } /* end getWindow() */

    public int getNumber() {

      return win.getWindowNumber();
    } /* end getNumber() */

    /**
     * Appends at the tail, so items are written in the order they were added.
     */
    public void addQueue(Object teletypeData) throws Exception {

      teleTypeQueue.add(teletypeData);
    } /* end addQueue() */

    public boolean isEmpty() {

      return teleTypeQueue.isEmpty();
    } /* end isEmpty() */

    public void setTeleTypeFlag(boolean flag) throws Exception {

      teleTypeRunFlag = flag;
    } /* end setTeleTypeFlag() */

    public boolean getTeleTypeFlag() {

      return teleTypeRunFlag;
    } /* end getTeleTypeFlag() */

    public void setMarqueeRepeatFlag(boolean flag) throws Exception {

      marqueeRepeatFlag = flag;
    } /* end setMarqueeRepeatFlag() */

    public boolean getMarqueeRepeatFlag() {

      return marqueeRepeatFlag;
    } /* end getMarqueeRepeatFlag() */

    public void setWindowThreadRunFlag(boolean flag) throws Exception {

      windowThreadRunFlag = flag;
    } /* end setWindowThreadRunFlag() */

    public boolean getWindowThreadRunFlag() {

      return windowThreadRunFlag;
    } /* end getWindowThreadRunFlag() */

    public boolean getStopThreadEnabledFlag() {

      return stopThreadEnabledFlag;
    } /* end getStopThreadEnabledFlag() */

    /**
     * Writes data from row and column one character per locked step, wrapping at the window width
     * and scrolling the window up when the last row is full. The inter-character wait happens
     * between steps, outside the lock.
     */
    private void teleTypeWriteDevice(int row, int column, String data) throws Exception {
 
      int cursorRow = row;
      int cursorColumn = column;
 
      try {
  
        logger.debug("teletypeWriteDevice() : Data=" + data);

        for (int i = 0; i < data.length(); i++) {
 
          synchronized(mutex) {
            // The flag is checked under the lock on every character, so endThread can cut a string
            // short.
            if (!windowThreadRunFlag) {
              return;
            }
            char tempData = data.charAt(i);
      
            // A wrap occurs when the column reaches the window width; with 20 columns, writing
            // column 19 leaves cursorColumn at 20, and the next character wraps.
            if (cursorColumn == win.getWindowColumns()) {
              // On the last row the window scrolls: each row takes the next row's data, the last
              // row is blanked, and the visible viewport rows are rewritten to the device.
              if (cursorRow >= win.getWindowRows() - 1) {
                for (int l = 0; l < win.getWindowRows() - 1; l++) {
                  win.updateWindowData(l, 0, win.getWindowData()[l + 1]);
	        }

                win.updateWindowData(cursorRow,0,
                                     createWhiteSpaceChars(win.getWindowColumns()));

                win.updateViewport();
      
                int c = 0;
                // Redraws stop at the viewport bottom or at the device bottom. For example, with 2
                // device rows, viewport row 0 and height 1, 2-0>1 gives lastRow=1, so only device
                // row 0 is redrawn.
                int lastRow = propdata.getDeviceRows();
	        if(propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()){
	          lastRow = win.getViewportRow() + win.getViewportHeight();
	        }
                for (int j = win.getViewportRow(); j < lastRow; j++) {

                  String buf  = String.valueOf(win.getViewportData()[c]);
                  deviceMgr.setDeviceCursor(j,win.getViewportColumn());
                  deviceMgr.writeDevice(convertToBytes(buf));
                  c++;
                }

              }
              // Advances to the next row unless already on the last row, where the scroll above
              // has just made room.
              if (cursorRow < win.getWindowRows() - 1) {
                cursorRow++;
              }
              cursorColumn = 0;
	    }
            char data_buf[] = new char[1];
            data_buf[0] = tempData;

            win.updateWindowData(cursorRow,cursorColumn,data_buf);
            win.updateViewport();

	    // The window data is always updated, but the device is written only when the cell lies
	    // inside the viewport; moving the viewport later shows the stored text.
	    if ((cursorColumn >= win.getViewportStartColumn()
	         && cursorColumn < win.getViewportStartColumn() + win.getViewportWidth()
	         && cursorRow >= win.getViewportStartRow()
	         && cursorRow < win.getViewportStartRow() + win.getViewportHeight())) {

	      setProperCursorPosition(cursorRow, cursorColumn, win);

	      if(IsStrConvert == true) {
                String buf  = String.valueOf(tempData);
	        deviceMgr.writeDevice(convertToBytes(buf));
	      } else {
	        deviceMgr.writeDevice((byte) tempData);
	      }
	    }
	    cursorColumn++;
	    // Keeps the device view copy in step with the window after every character.
	    deviceViewData = win.updateDeviceViewData(deviceViewData,propdata);
          }
	  /*
	   InterCharacterWait
	  */
          Thread.sleep(win.getInterCharacterWait());
        }
      } catch (InterruptedException e) {
        // An interrupt during the wait ends the write quietly with a log entry.
        logger.debug("Thread Stop Interruption is occured :" + e);

      } catch (Exception e) {
        logger.error("teletypeWriteDevice Exception:" + e);
      }
    } /*  end teleTypeWriteDevice() */

    /**
     * A teletype write with per-character attributes, where characters above 0xFF take two columns
     * and CR and LF move the cursor instead of printing.
     */
    private void teleTypeWriteDeviceForLIUST53(int row, int column, String data, int attribute)
                        throws Exception {

      int cursorRow = row;
      int cursorColumn = column;
      int checkFeedLineFlag = 0;
      try {

        logger.debug("teletypeWriteDevice() : Data=" + data);

        // The character array and the attribute array are indexed in parallel, one attribute per
        // character.
        char tempData[] = StringToWindowData(data);
        LIUST53CharaAttr tempAttr[]= StringToWindowAttr(data, attribute);
        for (int i = 0; i < tempData.length; i++) {

          synchronized(mutex) {
            if (!windowThreadRunFlag) {
              return;
            }
            char buffer = tempData[i];
            LIUST53CharaAttr LIUST53CharaAttrBuffer = tempAttr[i];
          
            if (cursorColumn >= win.getWindowColumns()) {
              if (cursorRow >= win.getWindowRows() - 1) {
                for (int x = 0; x < win.getWindowRows() - 1; x++) {
                  win.updateWindowData(x, 0, win.getWindowData()[x + 1]);
                  win.updateWindowAttr(x, 0, win.getWindowAttr()[x + 1]);
	        }
                // Fresh attribute objects for the blanked bottom row, one per column.
                LIUST53CharaAttr[] charaAttrBuf = new LIUST53CharaAttr[win.getWindowColumns()];
                for(int m =0; m<charaAttrBuf.length ; m++){
                  charaAttrBuf[m] = new LIUST53CharaAttr();
                }
                win.updateWindowData(cursorRow,0,
                                     createWhiteSpaceChars(win.getWindowColumns()));
                win.updateWindowAttr(cursorRow,0,charaAttrBuf);
                win.updateViewportForLIUST53();
      
                int k = 0;
                int lastRow = propdata.getDeviceRows();
	        if(propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()){
	          lastRow = win.getViewportRow() + win.getViewportHeight();
	        }
                char deviceWriteBuffer[];
                LIUST53CharaAttr deviceWriteAttr[];
                for (int v = win.getViewportRow(); v < lastRow; v++) {
                  char dataBuffer[] = win.getViewportData()[k];
                  LIUST53CharaAttr attrBuf[]  = win.getViewAttr()[k];
	          checkFeedLineFlag = 0;
                  int m = 0;
                  // full-width characters take two columns
                  for(m=0;m<dataBuffer.length;m++) {
                    if(dataBuffer[m] > 0xFF) {
                      checkFeedLineFlag+=2;
                    } else {
                      checkFeedLineFlag++;
                    }
                    if(checkFeedLineFlag >= dataBuffer.length) {
	              break;
                    }
                  }
                  // a full-width character that would pass the row is left out
                  if(checkFeedLineFlag > dataBuffer.length) {
                    m--;
                  }
	            deviceWriteBuffer = new char[m + 1];

                  deviceWriteAttr = new LIUST53CharaAttr[m+1];
                  for(int b=0; b < deviceWriteBuffer.length; b++) {
                    deviceWriteBuffer[b] = dataBuffer[b];
                    deviceWriteAttr[b] = attrBuf[b];
                  }

                  deviceMgr.setDeviceCursor(v,win.getViewportColumn());

                  deviceMgr.writeDevice(getWriteDeviceCommand(deviceWriteBuffer,deviceWriteAttr));

                  k++;
	        }
              }
              if (cursorRow < win.getWindowRows() - 1) {
                cursorRow++;
              }
              cursorColumn = 0;
	    }

            char data_buf[] = new char[1];
            LIUST53CharaAttr attribute_buf[] = new LIUST53CharaAttr[1];
            for(int j =0; j<attribute_buf.length;j++){
              attribute_buf[j] = new LIUST53CharaAttr();
            }
            data_buf[0] = buffer;
            attribute_buf[0] = LIUST53CharaAttrBuffer;

            // CR and LF are stored in the window as a space so they never show as glyphs; the
            // original code is restored below for the device write.
            if((buffer == 0x0D)||(buffer == 0x0A))
	    {
                data_buf[0] = 0x20;
            }
            int tempIndex = 0;
            checkFeedLineFlag=0;
            // find the character index matching the cursor column
            char StrBuf[] =win.getWindowData()[cursorRow];
            for(tempIndex=0;tempIndex<StrBuf.length;tempIndex++) {
              if(StrBuf[tempIndex] > 0xFF){
                checkFeedLineFlag += 2;
              } else {
                checkFeedLineFlag++;
              }
              if(checkFeedLineFlag >= cursorColumn) {
                tempIndex++;
                break;
              }
            }
            // Column 0 would otherwise map to slot 1, because the first character already meets
            // the count of 0.
            if(cursorColumn == 0) {
              tempIndex=0;
            }

            win.updateWindowData(cursorRow,tempIndex,data_buf);
            win.updateWindowAttr(cursorRow,tempIndex,attribute_buf);
            win.updateViewportForLIUST53();

	    if ((cursorColumn >= win.getViewportStartColumn()
	         && cursorColumn < win.getViewportStartColumn() + win.getViewportWidth()
	         && cursorRow >= win.getViewportStartRow()
	         && cursorRow < win.getViewportStartRow() + win.getViewportHeight())) {
	      setProperCursorPosition(cursorRow, cursorColumn, win);

              // Bitmap characters are not sent by this per-character write; for others a CR or LF
              // goes to the device as the control code itself.
              if(attribute_buf[0].isBitmap() != true) {
                if(buffer == 0x0D)
                  data_buf[0] = 0x0D;
                else if(buffer == 0x0A)
                  data_buf[0] = 0x0A;

                deviceMgr.writeDevice(getWriteDeviceCommand(data_buf,attribute_buf));
              }
	    }

            // LF moves down a row, scrolling only the window data when on the last row; CR returns
            // to column 0; any other character advances by 1 column, or by 2 above 0xFF.
            if((buffer == 0x0A) && (attribute_buf[0].isBitmap() != true)) {

              LIUST53CharaAttr[] charaAttrBuf;
              if(cursorRow < win.getWindowRows() - 1)
                cursorRow++;
              else {

                for (int x = 0; x < win.getWindowRows() - 1; x++) {
                  win.updateWindowData(x, 0, win.getWindowData()[x + 1]);
                  win.updateWindowAttr(x, 0, win.getWindowAttr()[x + 1]);
	        }
                charaAttrBuf = new LIUST53CharaAttr[win.getWindowColumns()];
                for(int m =0; m<charaAttrBuf.length ; m++){
                  charaAttrBuf[m] = new LIUST53CharaAttr();
                }
                win.updateWindowData(cursorRow,0,
                                     createWhiteSpaceChars(win.getWindowColumns()));
                win.updateWindowAttr(cursorRow,0,charaAttrBuf);
                win.updateViewportForLIUST53();
              }
            }
            else if((buffer == 0x0D) && (attribute_buf[0].isBitmap() != true))
              cursorColumn = 0;
            else{
              if(buffer > 0xFF)
                cursorColumn+=2;
              else
	        cursorColumn++;
            }
	    deviceViewData = win.updateDeviceViewData(deviceViewData,propdata);
          }
	  /*
	   InterCharacterWait
	  */
          Thread.sleep(win.getInterCharacterWait());
        }
      } catch (InterruptedException e) {
        logger.debug("Thread Stop Interruption is occured :" + e);

      } catch (Exception e) {
        logger.error("teletypeWriteDevice Exception:" + e);
      }
    } /*  end teleTypeWriteDeviceForLIUST53() */
 
    /**
     * Pairs each data character with the same index of kanjiString[1] (the rows the queued item
     * was converted with), and lets getTeletypeString decide whether the step takes one or two
     * columns, keeping the window's kanji string in step through updataKanjiString.
     */
    private void teleTypeWriteDeviceLIUSTC10(int row, int column, String data, String[] kanjiString) throws Exception {

      int cursorRow = row;
      int cursorColumn = column;

      try {

        logger.debug("teleTypeWriteDeviceLIUSTC10() : Data=" + data);

        for (int i = 0; i < data.length(); i++) {

          synchronized(mutex) {
            if (!windowThreadRunFlag) {
              return;
            }
            // Row 0 holds the current and next data characters and row 1 the matching
            // kanjiString[1] characters; at the last character the second column stays zero.
            char tempData[][] = new char[2][2];
            tempData[0][0] = data.charAt(i);
            tempData[1][0] = kanjiString[1].charAt(i);

            if (i+1 < data.length()) {
              tempData[0][1] = data.charAt(i+1);
              tempData[1][1] = kanjiString[1].charAt(i+1);
            }

            if (cursorColumn == win.getWindowColumns()) {
              if (cursorRow >= win.getWindowRows() - 1) {

                for (int l = 0; l < win.getWindowRows() - 1; l++) {
                  String c_data = win.GetKanjiStrFromData(l+1); win.updataKanjiString( c_data);
                  win.updateWindowDataLIUSTC10(l, 0, win.getWindowData()[l + 1]);
	        }

                // The blank bottom row is recorded in the kanji string before the window data is
                // updated, matching the per-row copies above.
                String s = new String(createWhiteSpaceChars(win.getWindowColumns()));  win.updataKanjiString( s);
                win.updateWindowDataLIUSTC10(cursorRow,0,
                                             createWhiteSpaceChars(win.getWindowColumns()));

                win.updateViewportLIUSTC10();

                int lastRow = propdata.getDeviceRows();
	        if(lastRow - win.getViewportRow() > win.getViewportHeight()){
	          lastRow = win.getViewportRow() + win.getViewportHeight();
	        }

                int c = 0;
                for (int j = win.getViewportRow(); j < lastRow; j++) {

                  String buf  = win.GetViewPortKanjiString( c);
                  deviceMgr.setDeviceCursor(j,win.getViewportColumn());
                  deviceMgr.writeDevice(convertToBytes(buf));
                  c++;
                }

              }
              if (cursorRow < win.getWindowRows() - 1) {
                cursorRow++;
              }
              cursorColumn = 0;
	    }

            // convData[0] is the data stored at the cursor, and convData[1] is the matching kanji
            // string content.
            char convData[][] = getTeletypeString(tempData, cursorColumn, win.getWindowColumns());
            String s = new String(convData[1]); win.updataKanjiString( s);

            win.updateWindowDataLIUSTC10(cursorRow,cursorColumn, convData[0]);

            win.updateViewportLIUSTC10();

	    if ((cursorColumn >= win.getViewportStartColumn()
	         && cursorColumn < win.getViewportStartColumn() + win.getViewportWidth()
	         && cursorRow >= win.getViewportStartRow()
	         && cursorRow < win.getViewportStartRow() + win.getViewportHeight())) {

              String buffer  = String.valueOf(convData[0]);

              // Both halves are sent together only for a two-column result whose second row holds
              // no spaces and no NULs (a two-byte character leaves it NUL).
              if ((convData[0].length > 1) && (convData[1][0] != ' ') && (convData[1][1] != ' ') && (convData[1][0] != '\0'))
                buffer  = buffer + String.valueOf(convData[1]);

	      setProperCursorPosition(cursorRow, cursorColumn, win);
	      deviceMgr.writeDevice(convertToBytes(buffer));

	    }

	    // Advances by the number of columns the converted data filled.
	    cursorColumn += convData[0].length;

            // a two-column result consumes the next character too; a padding space retries this one
            if(convData[0].length > 1)
              i++;
            else if((convData[0][0] == ' ') && (tempData[0][0] != ' '))
              i--;

	    deviceViewData = win.updateDeviceViewData(deviceViewData,propdata);
          }
	  /*
	   InterCharacterWait
	  */
          Thread.sleep(win.getInterCharacterWait());
        }
      } catch (InterruptedException e) {
        logger.debug("Thread Stop Interruption is occured :" + e);

      } catch (Exception e) {
        logger.error("teleTypeWriteDeviceLIUSTC10 Exception:" + e);
      }
    } /*  end teleTypeWriteDeviceLIUSTC10() */

    /**
     * Moves the marquee view origin one step in the given direction. On reaching the far end it
     * restarts just outside the opposite edge and sets marqueeRepeatFlag. For example, with 10
     * window rows and a viewport height of 2, case 1 at start row 8 jumps to -1, so the content
     * enters again from the edge.
     */
    private void doWalkScroll(int direction) throws Exception {

      switch (direction) {

      case 1:
        if (win.getMarqueeViewStartRow() >= win.getWindowRows()
                                          - win.getViewportHeight()) {
          win.setMarqueeViewStartRow(-win.getViewportHeight() + 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
        }
        break;

      // Going the other way, any start row below 1 jumps to the last window row, so the text walks
      // in again from the other side.
      case 2:
        if (win.getMarqueeViewStartRow() < 1) {
          win.setMarqueeViewStartRow(win.getWindowRows() - 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
        }
        break;

      case 3:
        if (win.getMarqueeViewStartColumn() >= win.getWindowColumns()
	                                       - win.getViewportWidth()) {
          win.setMarqueeViewStartColumn(-win.getViewportWidth() + 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
        }
        break;

      case 4:
        if (win.getMarqueeViewStartColumn() < 1) {
          win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
        }
        break;
      default:
        break;
      }

      // The LIUSTC10 walk update is used only when both flags are set; every other combination
      // uses the plain walk update.
      if(IsC10LIUFlag)
      {
        if(IsKanjiFlag)
          win.updateMarqueeViewWalkLIUSTC10();
        else
          win.updateMarqueeViewWalk();
      }
      else
        win.updateMarqueeViewWalk();

    } /* end doWalkScroll() */
		
		/**
		 * Walk scrolling lets the start row or column go negative, so the content slides in from
		 * the edge. For example, with windowRows 4 and viewportHeight 2, direction 1 moves the
		 * start through 0, 1, 2 and then resets it to -1. The next frame shows only the window's
		 * first row, at the bottom.
		 */
		private void doWalkScrollForLIUST53(int direction) throws Exception {
			switch(direction) {
				case 1:
					if (win.getMarqueeViewStartRow() < (win.getWindowRows() - win.getViewportHeight())) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartRow(-win.getViewportHeight() + 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 2:
					// From start 0 the reverse walk jumps to windowRows - 1, which leaves only the
					// window's last row in view.
					if (win.getMarqueeViewStartRow() >= 1) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartRow(win.getWindowRows() - 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 3:
					if (win.getMarqueeViewStartColumn() < (win.getWindowColumns() - win.getViewportWidth())) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(-win.getViewportWidth() + 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 4:
					if (win.getMarqueeViewStartColumn() >= 1) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				default:
					break;
			}
		}
		
		/**
		 * Place scrolling keeps the origin within 0 to size - 1 and wraps directly to the opposite
		 * end. For example, with windowColumns 20, direction 3 goes from column 19 back to 0 and
		 * sets the repeat flag. The view is refreshed once, after the switch.
		 */
		private void doPlaceScroll(int direction) throws Exception {
			switch(direction) {
				case 1:
					if (win.getMarqueeViewStartRow() < (win.getWindowRows() - 1)) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
					} else {
						win.setMarqueeViewStartRow(0);
						marqueeRepeatFlag = true;
					}
					break;
					
				case 2:
					if (win.getMarqueeViewStartRow() > 0) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
					} else {
						win.setMarqueeViewStartRow(win.getWindowRows() - 1);
						marqueeRepeatFlag = true;
					}
					break;
					
				case 3:
					if (win.getMarqueeViewStartColumn() < (win.getWindowColumns() - 1)) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
					} else {
						win.setMarqueeViewStartColumn(0);
						marqueeRepeatFlag = true;
					}
					break;
					
				case 4:
					if (win.getMarqueeViewStartColumn() > 0) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
					} else {
						win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
						marqueeRepeatFlag = true;
					}
					break;
					
				default:
					break;
			}

			if (IsC10LIUFlag && IsKanjiFlag) {
				win.updateMarqueeViewPlaceLIUSTC10();
			} else {
				win.updateMarqueeViewPlace();
			}
		}

		/**
		 * Uses the same bounds as doPlaceScroll, but calls the LIUST53 refresh in every branch, so
		 * an unknown direction refreshes nothing.
		 */
		private void doPlaceScrollForLIUST53(int direction) throws Exception {
			switch(direction) {
				case 1:
					if (win.getMarqueeViewStartRow() < (win.getWindowRows() - 1)) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartRow(0);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 2:
					if (win.getMarqueeViewStartRow() > 0) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartRow(win.getWindowRows() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 3:
					if (win.getMarqueeViewStartColumn() < (win.getWindowColumns() - 1)) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(0);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 4:
					if (win.getMarqueeViewStartColumn() > 0) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				default:
					break;
			}
		}

		private void doMarqueeViewUpdate() throws Exception {
			int viewRow, deviceRow, endRow;
			String text;

			// The shared device buffer is refreshed before any rows are written, so it matches the
			// new marquee position.
			deviceViewData = win.updateDeviceMarqueeViewData(deviceViewData, propdata);

			viewRow = 0;
			endRow = propdata.getDeviceRows();
			// Clips the last device row to the viewport. For example, with deviceRows 2,
			// viewportRow 0 and height 1, 2 - 0 > 1, so endRow = 1 and only one row is written.
			if (propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()) {
				endRow = win.getViewportRow() + win.getViewportHeight();
			}

			// deviceRow walks device rows while viewRow indexes marquee view rows from 0.
			for(deviceRow = win.getViewportRow(); deviceRow < endRow; deviceRow++, viewRow++) {
				if (IsC10LIUFlag && IsKanjiFlag) {
					text = win.GetMarqueeKanjiString(viewRow);
				} else {
					text = String.valueOf(win.getMarqueeViewData()[viewRow]);
				}

				// The cursor is reset before each row so every row starts at the viewport column.
				deviceMgr.setDeviceCursor(deviceRow, win.getViewportColumn());
				deviceMgr.writeDevice(convertToBytes(text));
			}
		}

		private void doMarqueeViewUpdateForLIUST53() throws Exception {
			int viewRow, deviceRow, endRow, index, cells, n;
			char[] rowChars;
			char[] keptChars;
			LIUST53CharaAttr[] rowAttrs;
			LIUST53CharaAttr[] keptAttrs; 

			deviceViewData = win.updateDeviceMarqueeViewData(deviceViewData, propdata);

			viewRow = 0;
			endRow = propdata.getDeviceRows();
			if (propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()) {
				endRow = win.getViewportRow() + win.getViewportHeight();
			}

			for(deviceRow = win.getViewportRow(); deviceRow < endRow; deviceRow++, viewRow++) {
				rowChars = win.getMarqueeViewData()[viewRow];
				rowAttrs = win.getMarqueeViewAttr()[viewRow];

				/* count characters that fit, double-byte characters take two cells */
				for(index = cells = 0; index < rowChars.length; index++) {
					if (rowChars[index] > 0xff) {
						cells += 2;
					} else {
						cells++;
					}

					// Stops once the cell count reaches the row length. For example, with length 4
					// and the row 'A', a double-byte character, 'B': cells goes 1, 3, 4 and the loop
					// breaks at index = 2, so three characters are kept. A double-byte character that
					// would pass the row length is left out.
					if (cells >= rowChars.length) {
						break;
					}
				}
				if (cells > rowChars.length) {
					index--;
				}

				// Copies the first index + 1 characters and their matching attributes, so text and
				// attributes stay aligned for getWriteDeviceCommand.
				keptChars = new char[index + 1];
				keptAttrs = new LIUST53CharaAttr[index + 1];
				for(n = 0; n < keptChars.length; n++) {
					keptChars[n] = rowChars[n];
					keptAttrs[n] = rowAttrs[n];
				}

				deviceMgr.setDeviceCursor(deviceRow, win.getViewportColumn());
				deviceMgr.writeDevice(getWriteDeviceCommand(keptChars, keptAttrs));
			}
		}

		/**
		 * Interrupts the thread held in thr, which must already be set.
		 */
		public void doInterrupt() throws Exception {
			thr.interrupt();
		}
	}	// Thread
}
