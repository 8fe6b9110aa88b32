package jpos.toshibatec.linedisplay.loader;

import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;

/**
 * linedisplayドライバーにインターフェースの情報を提供する
 * JposServiceInstanceインターフェースを実装する、linedisplayドライバーの
 * ための拡張インターフェース。
 * <p>
 Any class that implements this interface can be used together with JposServiceLoader.
その動作は、JposEntryをJavaPOSServiceIF実装クラスにセットして、デバイスごとに
 インスタンスを作成する。このとき同一のドライバーが使用されることになる。
 * @see JavaPOSServiceFactory
 *
 */
public interface JavaPOSServiceIF extends JposServiceInstance
{
        /**
         * setJposEntry
         * <P>
         * JavaPOSServiceFactoryからJposEntryをインスタンスにセットする
         *
         * @param jposEntry JposEntry linedisplayドライバーのJposEntry
         */
        public void setJposEntry(JposEntry jposEntry);

}
