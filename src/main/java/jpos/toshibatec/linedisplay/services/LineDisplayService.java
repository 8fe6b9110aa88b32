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
import java.util.Hashtable;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.checkhealth.ICheckHealth;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.directIO.IDirectIO;
import jpos.toshibatec.linedisplay.event.IJavaPOSEventListener;
import jpos.toshibatec.linedisplay.event.JavaPOSEventManager;
import jpos.toshibatec.linedisplay.event.JavaPOSEventThread;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceFactory;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.setting.ISetting;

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
      if (setting.getSetting("countryCode") == "")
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
      if (setting.getSetting("StringConvertion") == ""
          || setting.getSetting("countryCode") == "")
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
      propdata.setPhysicalDeviceDescription(deviceMgr.getPhygicalDeviceDescription());
      // 物理デバイスのモデル名
      propdata.setPhysicalDeviceName(deviceMgr.getPhygicalDeviceName());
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
}
