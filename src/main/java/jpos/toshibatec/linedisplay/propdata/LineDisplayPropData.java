/*
 * Stores the line display property values on top of the shared ones in BasePropData and hands out
 * one instance per event-callbacks object through a static registry. getInstance checks the
 * physical and model names from the LineDisplayServiceDiscernment and throws
 * IllegalArgumentException for any name it does not accept. It then searches the static
 * InstancesQue for an entry whose callbacks are the same object, returning that entry's property
 * instance or creating one and appending it. deleteInstance removes the entry again, so a later
 * getInstance with the same callbacks gets a fresh instance. init and primitive reset the cursor,
 * window and marquee fields and then chain to the base resets.
 */
package jpos.toshibatec.linedisplay.propdata;

import java.util.ArrayList;
import java.util.List;

import jpos.LineDisplayConst;
import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

/**
 * LineDisplayプロパティにデータを提供するPropertyDataクラス。
 *<p>
 * LineDisplayプロパティにデータを提供するクラス。
 * プロバイダからアクセスされることを考慮して、特にstringクラスを提供する
 * メソッドでは、メンバが直接アクセスされないように十分な注意をすること。
 * <P>
 * インスタンスはイベントコールバックごとに内部のキューで管理される。
 * @see LineDisplayServiceConst
 */
public final class LineDisplayPropData
    extends BasePropData
    implements LineDisplayConst, LineDisplayServiceConst
{
    //プロパティクラスの使用はgetInstanceを通じてのみ使用する
    //クラス定義にfinalを指定：継承されることは考慮されていない

    //インスタンス情報を保持するキューをstatic定義する
    static List InstancesQue = null;
    static List ExInstancesQue = null;

    /**
     * The fields from capBlink through capVMarquee are changed by neither init nor primitive, so a
     * new instance holds Java defaults (0 or false) until a caller sets them, and they are lost
     * when the registry entry is deleted and a new instance is created.
     */
    private int capBlink;
    private boolean capBitmap;
    private boolean capBlinkRate;
    private boolean capBrightness;
    private int capCharacterSet;
    private int capCursorType;
    private boolean capCustomGlyph;
    private boolean capDescriptors;
    private boolean capHMarquee;
    private boolean capICharWait;
    private boolean capMapCharacterSet;
    private int capReadBack;
    private int capReverse;
    private boolean capScreenMode;
    private boolean capVMarquee;
    /**
     * From here down, the two resets touch only currentWindow, the four cursor fields,
     * interCharacterWait and the four marquee fields; blinkRate, characterSet, the list strings,
     * sizes, brightness, glyph and maximum values and screenMode keep their values.
     */
    private int blinkRate;
    private int characterSet;
    /**
     * The three list strings start as null on a new instance and neither reset assigns them,
     * unlike the base strings that primitive empties.
     */
    private String characterSetList;
    private int columns;
    private int currentWindow;
    private int cursorColumn;
    private int cursorRow;
    private int cursorType;
    private boolean cursorUpdate;
    private String customGlyphList;
    private int deviceBrightness;
    private int deviceColumns;
    private int deviceDescriptors;
    private int deviceRows;
    private int deviceWindows;
    private int glyphHeight;
    private int glyphWidth;
    private int interCharacterWait;
    private boolean mapCharacterSet;
    private int marqueeFormat;
    private int marqueeRepeatWait;
    private int marqueeType;
    private int marqueeUnitWait;
    private int maximumX;
    private int maximumY;
    private int rows;
    private int screenMode;
    private String screenModeList;

    //このクラスは外部で実体化させない
    private LineDisplayPropData()
    {
    }

    //コンフィグファイルから読み込まれた情報に対応したインスタンスを返す
    //イベントコールバックが同じ場合は同一のインスタンスとなる。
    public static LineDisplayPropData getInstance(final LineDisplayServiceDiscernment discernment)
    {
        // Every accepted branch below either finds or creates an instance, so the method never
        // returns null; it throws instead.
        LineDisplayPropData instance = null;
        // The physical name is checked before the model; a null physical name fails with
        // NullPointerException from equals rather than with IllegalArgumentException.
        if (!discernment.getPhysicalName().equals("TECLineDisplay"))
            throw new IllegalArgumentException();
        //対応する物理デバイスごとに分岐させる
        else if (discernment.getModelName().equals("LIUST-53"))
        {
            //案１：デバイス＝コントロールのプロパティをインスタンスとする場合
            //===============================
            //初回のみQueを作成する
            if (InstancesQue == null)
                InstancesQue = new ArrayList();

            //引数で受け取ったイベントインターフェースの参照と、Queの中にあるインターフェースの参照を突き
            //合わせて一致するインスタンスを探す
            int listLen = InstancesQue.size();
            // The list is created on the first accepted call and is shared by all four model
            // branches, so the search also sees entries added under another model name: the same
            // callbacks object yields the same instance whichever accepted model is named.
            InstanceID_Info targetInfo;
            for (int i = 0; i < listLen; i++)
            {
                // Matching compares the callbacks with ==, so two distinct callbacks objects get
                // separate instances even if equals would treat them as equal; the first match
                // ends the loop.
                targetInfo = (InstanceID_Info) InstancesQue.get(i);
                //参照IDの比較
                if (discernment.getEventCallbacks() == targetInfo.getEventCallbacks())
                {
                    // Entries added by getInstance hold a LineDisplayPropData as their target, so
                    // the cast matches what was stored.
                    instance = (LineDisplayPropData) targetInfo.getTargetClass();
                    break;
                }
            }

            //対応するインストタンスが無い場合は、新しく作成してQueに追加する
            if (instance == null)
            {
                // Example: with an empty list, a call for callbacks A skips the loop (listLen 0),
                // creates X and stores [A->X]; a second call for A matches at index 0 and returns
                // X; a call for B appends an entry, giving [A->X, B->Y].
                instance = new LineDisplayPropData();
                InstanceID_Info newInfo = new InstanceID_Info(
                    discernment.getPhysicalName(), //許可デバイス名
                    discernment.getEventCallbacks(), //イベントコールバック
                    instance //プロパティインスタンスの参照
                    );
                // An entry is appended only after a failed search, so getInstance never puts two
                // entries with the same callbacks object in the list.
                InstancesQue.add(newInfo);
            }
        }
        else if (discernment.getModelName().equals("LIUST-A10"))
        {
            // Same lookup-or-create steps as the branch above, against the same shared list.
            if (InstancesQue == null)
                InstancesQue = new ArrayList();
                int listLen = InstancesQue.size();
                InstanceID_Info targetInfo;
                for (int i = 0; i < listLen; i++)
                {
                    targetInfo = (InstanceID_Info) InstancesQue.get(i);
                    if (discernment.getEventCallbacks() == targetInfo.getEventCallbacks())
                    {
                        instance = (LineDisplayPropData) targetInfo.getTargetClass();
                        break;
                    }
                }
                if (instance == null)
                {
                    // New instances are not reset here; their fields hold Java defaults until
                    // init, primitive or the setters run.
                    instance = new LineDisplayPropData();
                    InstanceID_Info newInfo = new InstanceID_Info(
                        discernment.getPhysicalName(),
                        discernment.getEventCallbacks(),
                        instance);
                    InstancesQue.add(newInfo);
                }
        }
        else if (discernment.getModelName().equals("WD-111"))
        {
            // Identical lookup-or-create steps again; only the accepted model string differs.
            if (InstancesQue == null)
                InstancesQue = new ArrayList();
                int listLen = InstancesQue.size();
                InstanceID_Info targetInfo;
                for (int i = 0; i < listLen; i++)
                {
                    targetInfo = (InstanceID_Info) InstancesQue.get(i);
                    if (discernment.getEventCallbacks() == targetInfo.getEventCallbacks())
                    {
                        instance = (LineDisplayPropData) targetInfo.getTargetClass();
                        break;
                    }
                }
                if (instance == null)
                {
                    instance = new LineDisplayPropData();
                    InstanceID_Info newInfo = new InstanceID_Info(
                        discernment.getPhysicalName(),
                        discernment.getEventCallbacks(),
                        instance);
                    InstancesQue.add(newInfo);
                }
        }
        else if (discernment.getModelName().equals("LIUST-C10BI"))
        {
            // Identical lookup-or-create steps for the last accepted model string.
            if (InstancesQue == null)
                InstancesQue = new ArrayList();
                int listLen = InstancesQue.size();
                InstanceID_Info targetInfo;
                for (int i = 0; i < listLen; i++)
                {
                    targetInfo = (InstanceID_Info) InstancesQue.get(i);
                    if (discernment.getEventCallbacks() == targetInfo.getEventCallbacks())
                    {
                        instance = (LineDisplayPropData) targetInfo.getTargetClass();
                        break;
                    }
                }
                if (instance == null)
                {
                    instance = new LineDisplayPropData();
                    InstanceID_Info newInfo = new InstanceID_Info(
                        discernment.getPhysicalName(),
                        discernment.getEventCallbacks(),
                        instance);
                    InstancesQue.add(newInfo);
                }
        }
        else
        {
            // Any other model name is refused after the physical name has passed, and no list
            // entry is created.
            throw new IllegalArgumentException();
        }

        // The instance comes back as found, with no reset applied, so a caller reusing an existing
        // entry sees the values left by earlier users of the same callbacks.
        return instance;
    }

    //コンフィグファイルから読み込まれた情報に対応したインスタンスを削除する
    //案１：デバイス＝コントロールのプロパティをインスタンスとする場合
    //===============================
    public static void deleteInstance(final LineDisplayServiceDiscernment discernment)
    {
        // Only the physical name is checked and the model name is ignored, so one call removes the
        // entry whichever accepted model created it.
        if (!discernment.getPhysicalName().equals("TECLineDisplay"))
            throw new IllegalArgumentException();

        // Nothing can be removed before the first successful getInstance has created the list.
        if (InstancesQue == null)
            return;

        //引数で受け取ったイベントインターフェースの参照と、Queの中にあるインターフェースの参照を突き
        //合わせて一致するインスタンスを探す
        int listLen = InstancesQue.size();
        InstanceID_Info targetInfo;

        for (int i = 0; i < listLen; i++)
        {
            targetInfo = (InstanceID_Info) InstancesQue.get(i);
            //参照IDの比較
            if (discernment.getEventCallbacks() == targetInfo.getEventCallbacks())
            {
                // The entry is removed by index and the loop stops at once, so the shortened list
                // is not read further; deleting A from [A->X, B->Y] leaves [B->Y], and callbacks
                // with no entry leave the list unchanged.
                InstancesQue.remove(i);
                break;
            }
        }
    }

    /**
     * BasePropDataクラスのオーバーライドメソッド。
     */
    public void init()
    {
        //LineDisplay property initialization
        //プロパティクラスにまで伝わる
        setCurrentWindow(0);
        // These setters only store fields and are not overridden, so running them before
        // super.init() gives the same result as running them after.
        setCursorColumn(0);
        setCursorRow(0);
        setCursorType(DISP_CT_NONE);
        setCursorUpdate(true);
        setInterCharacterWait(0);
        setMarqueeFormat(DISP_MF_WALK);
        setMarqueeRepeatWait(0);
        setMarqueeType(DISP_MT_NONE);
        setMarqueeUnitWait(0);
        // Chaining to the base reset adds the claimed, enable, power, counter and state fields.
        super.init();
    }

    /**
     * BasePropDataクラスのオーバーライドメソッド。
     */
    public void primitive()
    {
        // Stores the same ten values as init; the two resets differ only inside BasePropData,
        // where primitive also clears descriptions, version and capabilities and writes -1 values
        // and JPOS_S_CLOSED.
        setCurrentWindow(0);
        setCursorColumn(0);
        setCursorRow(0);
        setCursorType(DISP_CT_NONE);
        setCursorUpdate(true);
        setInterCharacterWait(0);
        setMarqueeFormat(DISP_MF_WALK);
        setMarqueeRepeatWait(0);
        setMarqueeType(DISP_MT_NONE);
        setMarqueeUnitWait(0);
        // The base primitive runs after the display fields, ending with state JPOS_S_CLOSED.
        super.primitive();
    }

  //Public
  /**
   * CapBlink
   * <P>
   * 表示文字の点滅を読み取るプロパティ。
   */
  public final int getCapBlink(){return capBlink;}
  /**
   * capBlink, capCharacterSet, capCursorType, capReadBack and capReverse hold ints that are stored
   * as given, with no check against the LineDisplayConst values.
   */
  public final void setCapBlink(int v)
  {
      this.capBlink=v;
  }

  /**
   * CapBitmap
   * <p>
   * データとしてビットマップをサポートする機能を読み取るプロパティ。
   */
  public final boolean getCapBitmap(){return capBitmap;}
  public final void setCapBitmap(boolean v)
  {
      this.capBitmap= v;
  }

  /**
   * CapBlinkRate
   * <p>
   * ブリンクレートを指定できる機能を読み取るプロパティ。
   */
  public final boolean getCapBlinkRate(){return capBlinkRate;}
  public final void setCapBlinkRate(boolean v)
  {
      this.capBlinkRate= v;
  }

  /**
   * CapBrightness
   * <p>
   * 表示文字の明るさを制御できる機能を読み取るプロパティ。
   */
  public final boolean getCapBrightness(){return capBrightness;}
  public final void setCapBrightness(boolean v)
  {
      this.capBrightness= v;
  }

  /**
   * CapCharacterSet
   * <p>
   * 文字セットの機能のタイプを指定する読み込みプロパティ。
   */
  public final int getCapCharacterSet(){return capCharacterSet;}
  /**
   * Not compared with characterSet or characterSetList here; each property is stored on its own.
   */
  public final void setCapCharacterSet(int v)
  {
      this.capCharacterSet= v;
  }

  /**
   * CapCursorType
   * <p>
   * カーソルの種類を指定する読み込みプロパティ。
   */
  public final int getCapCursorType(){return capCursorType;}
  public final void setCapCursorType(int v)
  {
      this.capCursorType= v;
  }

  /**
   * CapCustomGlyph
   * <p>
   *カスタムグリフ印刷機能を読み取る読み込みプロパティ。
   */
  public final boolean getCapCustomGlyph(){return capCustomGlyph;}
  public final void setCapCustomGlyph(boolean v)
  {
      this.capCustomGlyph= v;
  }

  /**
   * CapDescriptors
   * <p>
   * 個別のインジケータや照明を制御できる機能を読み取るプロパティ。
   */
  public final boolean getCapDescriptors(){return capDescriptors;}
  public final void setCapDescriptors(boolean v)
  {
      this.capDescriptors= v;
  }

  /**
   * CapHMarquee
   * <p>
   * 水平マーキーをサポートする機能を読み取るプロパティ。
   */
  public final boolean getCapHMarquee() {return capHMarquee;}
  public final void setCapHMarquee(boolean v)
  {
      this.capHMarquee= v;
  }

  /**
   * CapICharWait
   * <p>
   * 文字間のディレイ（遅延）を読み取るプロパティ。
   */
  public final boolean getCapICharWait(){return capICharWait;}
  public final void setCapICharWait(boolean v)
  {
      this.capICharWait= v;
  }

  /**
   * CapMapCharacterSet
   * <p>
   * 文字マップ機能そのものを読み取るプロパティ。
   */
  public final boolean getCapMapCharacterSet(){return capMapCharacterSet;}
  public final void setCapMapCharacterSet(boolean v)
  {
      this.capMapCharacterSet= v;
  }

  /**
   * CapReadBack
   * <p>
   * データ読み取りの機能を読み取るプロパティ。
   */
  public final int getCapReadBack(){return capReadBack;}
  public final void setCapReadBack(int v)
  {
      this.capReadBack= v;
  }

    /**
     * CapReverse
     * <p>
     * 表示された文字の逆転を読み取るプロパティ。
     */
    public final int getCapReverse(){return capReverse;}
    public final void setCapReverse(int v)
    {
        this.capReverse= v;
    }

  /**
   * CapScreenMode
   * <p>
   * 画面モードインターフェイスを提供する機能を読み取るプロパティ。
   */
  public final boolean getCapScreenMode(){return capScreenMode;}
  public final void setCapScreenMode(boolean v)
  {
      this.capScreenMode= v;
  }

  /**
   * CapVMarquee
   * <p>
   * 垂直マーキーをサポートする機能を読み取るプロパティ。
   */
  public final boolean getCapVMarquee(){return capVMarquee;}
  public final void setCapVMarquee(boolean v)
  {
      this.capVMarquee= v;
  }

  /**
   * BlinkRate
   * <p>
   * ブリンク（点滅周期）率のプロパティ。
   * <p>
   * 点滅の周期はミリ秒単位で指定する。
   */
  public final int getBlinkRate(){return blinkRate;}
  /**
   * Stored as given; nothing here consults capBlinkRate before accepting a rate.
   */
  public final void setBlinkRate(int v)
  {
      this.blinkRate= v;
  }

    /**
     * CharacterSet
     * <p>
     * テキストの表示に使用される文字セットを指定するためのプロパティ。
     */
    public final int getCharacterSet(){return characterSet;}
    public final void setCharacterSet(int v)
    {
        this.characterSet= v;
    }

 /**
  * CharacterSetList
  * <p>
  * 数値文字コードのリストを読み込むプロパティ。
  */
 public final String getCharacterSetList(){return characterSetList;}
 public final void setCharacterSetList(String v)
 {
     this.characterSetList= v;
 }

  /**
   * Columns
   * <p>
   * デフォルトの表示ウィンドウの文字幅を読み取るプロパティ。
   * <p>
   * 複数の表示ウィンドウがある場所では、この値はウィンドウ０を参照する。
   */
  public final int getColumns(){return columns;}
  /**
   * Columns and rows are kept apart from deviceColumns and deviceRows, so setting one pair does
   * not change the other.
   */
  public final void setColumns(int v)
  {
      this.columns= v;
  }

  /**
   * CurrentWindow
   * <p>
   * データが書き込まれる表示ウィンドウを設定するプロパティ。
   */
  public final int getCurrentWindow(){return currentWindow;}
  public final void setCurrentWindow(int v)
  {
      // Changing the window does not move cursorRow or cursorColumn; init and primitive put all
      // three back to 0 together.
      this.currentWindow= v;
  }

    /**
     * CursorColumn
     * <p>
     * 現在のウィンドウのカーソルの桁位置を指定するためのプロパティ。
     */
    public final int getCursorColumn(){return cursorColumn;}
    public final void setCursorColumn(int v)
    {
        this.cursorColumn= v;
    }

    /**
     * CursorRow
     * <p>
     * 現在のウィンドウのカーソルの行位置を指定するためのプロパティ。
     */
    public final int getCursorRow(){return cursorRow;}
    public final void setCursorRow(int v)
    {
        this.cursorRow= v;
    }

    /**
     * CursorType
     * <p>
     * 現在のカーソルタイプを指定するためのプロパティ。
     * <p>
     * <table border="3" cellspacing="1" width="80%">
     * <tr align="left">
     * <td>値 </td>
     * <td>Description</td>
     * </tr>
     * <tr>
     * <td>LD_CT_BLOCK</td>
     * <td>ブロック型カーソル</td>
     * </tr>
     * <tr>
     * <td>LD_CT_HALFBLOCK</td>
     * <td>ハーフブロック型カーソル</td>
     * </tr>
     * <tr>
     * <td>LD_CT_NONE</td>
     * <td>カーソル表示なし</td>
     * </tr>
     * <tr>
     * <td>LD_CT_OTHER</td>
     * <td>他のカーソルタイプ</td>
     * </tr>
     * <tr>
     * <td>LD_CT_REVERSE</td>
     * <td>反転カーソル</td>
     * </tr>
     * <tr>
     * <td>LD_CT_UNDERLINE</td>
     * <td>アンダーライン型カーソル</td>
     * </tr>
     * </table>
     */
    public final int getCursorType(){return cursorType;}
    /**
     * Both resets store DISP_CT_NONE from LineDisplayConst.
     */
    public final void setCursorType(int v)
    {
        this.cursorType= v;
    }

    /**
     * CursorUpdate
     * <p>デバイスのカーソルが表示された文字の変化により更新されるようにするためのプロパティ。
     */
    public final boolean getCursorUpdate(){return cursorUpdate;}
    public final void setCursorUpdate(boolean v)
    {
        // Both resets set this to true.
        this.cursorUpdate= v;
    }

  /**
   * CustomGlyphList
   *<p>
   * <b>DisplayCustomGlyph</b>メソッドの、<b>glyph</b>パラメータ内でサポートされている<b>String</b> 　値のリスト。
   */
  public final String getCustomGlyphList(){return customGlyphList;}
  public final void setCustomGlyphList(String v)
  {
      this.customGlyphList= v;
  }

  /**
   * DeviceBrightness
   * <p>
   * デバイスの表示ウィンドウのデフォルトの明るさを読み取るプロパティ。
   * <p>
   * 明るさは、0から100に設定されたパーセントレベルとして表される。
   */
  public final int getDeviceBrightness(){return deviceBrightness;}
  public final void setDeviceBrightness(int v)
  {
      // Stored without clamping, so keeping the percentage within range is left to the caller.
      this.deviceBrightness= v;
  }

  /**
   * DeviceColumns
   * <p>
   * デバイスの表示可能な桁数を読み取るプロパティ。
   */
  public final int getDeviceColumns(){return deviceColumns;}
  public final void setDeviceColumns(int v)
  {
      this.deviceColumns= v;
  }

  /**
   * DeviceDescriptors
   * <p>
   * デバイスの表示ウィンドウで使用可能な記載子（照明・LED）の数を読み取るプロパティ。
   */
  public final int getDeviceDescriptors(){return deviceDescriptors;}
  public final void setDeviceDescriptors(int v)
  {
      this.deviceDescriptors= v;
  }

  /**
   * DeviceRows
   * <p>
   * デバイスの表示可能な行数を読み取るプロパティ。
   */
  public final int getDeviceRows(){return deviceRows;}
  public final void setDeviceRows(int v)
  {
      // Independent of rows; the resets leave both untouched.
      this.deviceRows= v;
  }

  /**
   * DeviceWindows
   * <p>
   * デバイスの表示ウィンドウの数を意味するプロパティ。
   */
  public final int getDeviceWindows(){return deviceWindows;}
  public final void setDeviceWindows(int v)
  {
      this.deviceWindows= v;
  }

  /**
   * GlyphHeight
   * <p>
   * <b>DisplayCustomGlyph</b>メソッドによって印刷されたカスタムグリフの
   * 設定済みの高さを読み取るプロパティ。
   */
  public final int getGlyphHeight(){return glyphHeight;}
  public final void setGlyphHeight(int v)
  {
      this.glyphHeight= v;
  }

  /**
   * GlyphWidth
   * <p>
   * <b>DisplayCustomGlyph</b> メソッドによって印刷されたカスタムグリフの
   * 設定済みの幅を読み取るプロパティ。
   */
  public final int getGlyphWidth(){return glyphWidth;}
  public final void setGlyphWidth(int v)
  {
      this.glyphWidth= v;
  }

  /**
   * InterCharacterWait
   * <p>
   * 表示文字間で、どれくらい遅れるか設定するプロパティ。
   * <p>
   * あくまでもコントロールの設定値なので、本ドライバでこの動作を行わせてはいけない。
   */
  public final int getInterCharacterWait(){return interCharacterWait;}
  public final void setInterCharacterWait(int v)
  {
      // Both resets store 0, and the value is only recorded here, not acted on.
      this.interCharacterWait= v;
  }

    /**
     * MapCharacterSet
     * <p>false：文字コードは文字セットに対して無調整である
     * <p>true：文字コードのマッピングを行う
     */
    public final boolean getMapCharacterSet()
    {
        return mapCharacterSet;
    }
    public final void setMapCharacterSet(boolean v)
    {
        this.mapCharacterSet= v;
    }

    /**
     * MarqueeFormat
     * <p>
     * マーキーの表示フォーマットを読み取るプロパティ。
     */
    public final int getMarqueeFormat(){return marqueeFormat;}
    public final void setMarqueeFormat(int v)
    {
        // Both resets store DISP_MF_WALK.
        this.marqueeFormat= v;
    }

    /**
     * MarqueeRepeatWait
     * <p>
     * 繰り返し後に、マーキー表示の遅延時間を設定するためのプロパティ。<br>
     * 単位：ミリ秒。値0(zero)は、繰り返し待ちがないことを示す。
     */
    public final int getMarqueeRepeatWait(){return marqueeRepeatWait;}
    public final void setMarqueeRepeatWait(int v)
    {
        // Both resets store 0, meaning no wait between repeats.
        this.marqueeRepeatWait= v;
    }

    /**
     * MarqueeType
     * <p>
     * マーキーの種類のタイプを読み取るプロパティ。
     * <p>
     * LD_MT_NONE はマーキー表示なしを示す。
     */
    public final int getMarqueeType(){return marqueeType;}
    public final void setMarqueeType(int v)
    {
        // Both resets store DISP_MT_NONE.
        this.marqueeType= v;
    }

    /**
     * MarqueeUnitWait
     * <p>マーキーの文字間の遅延時間を設定するためのプロパティ。
     * <p>単位：ミリ秒
     */
    public final int getMarqueeUnitWait(){return marqueeUnitWait;}
    public final void setMarqueeUnitWait(int v)
    {
        // Both resets store 0.
        this.marqueeUnitWait= v;
    }

    /**
     * MaximumX
     * <p>カスタムグリフ（ビットマップ）の表示で、水平座標の最大値を読み取るためのプロパティ。
     */
    public final int getMaximumX(){return maximumX;}
    /**
     * Stored as given; nothing here relates it to glyphWidth or deviceColumns.
     */
    public final void setMaximumX(int v)
    {
        this.maximumX= v;
    }

    /**
     * MaximumY
     * <p>カスタムグリフ（ビットマップ）の表示で、垂直座標の最大値を読み取るためのプロパティ。
     */
    public final int getMaximumY(){return maximumY;}
    public final void setMaximumY(int v)
    {
        this.maximumY= v;
    }

  /**
   * Rows
   * <p>デフォルトウィンドウの文字の行数を読み取るためのプロパティ。
   */
  public final int getRows(){return rows;}
  public final void setRows(int v)
  {
      this.rows= v;
  }

  /**
   * ScreenMode
   * <p>表示されているスクリーンモードを読み取るプロパティ。
   */
  public final int getScreenMode(){return screenMode;}
  public final void setScreenMode(int v)
  {
      // Not checked against screenModeList or capScreenMode when stored.
      this.screenMode= v;
  }

  /**
   * ScreenModeList
   * <p>デバイスがサポートする画面モードのリストを取得するプロパティ
   * （<b>CapScreenMode</b>プロパティがtrueの場合のみ）。<br>
   * スクリーンモード番号のリスト。
   */
  public final String getScreenModeList(){return this.screenModeList;}
  /**
   * Like the other list strings, null on a new instance until set; the getter returns the stored
   * reference.
   */
  public final void setScreenModeList(String v)
  {
      this.screenModeList= v;
  }

}
