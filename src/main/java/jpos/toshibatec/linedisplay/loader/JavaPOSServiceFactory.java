package jpos.toshibatec.linedisplay.loader;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * linedisplayドライバーをインスタンス化する
 * JposServiceInstanceFactoryインターフェースを実装した、linedisplayドライバー
 * のためのServiceインスタンスファクトリクラス。
 * <p>
 All UnifiedPOS Linedisplay Drivers are required to implement a JposServiceInstanceFactory
 to allow the flexibility of creating the UniJposDevCat Service instances in different ways.
 For example, some UniJposDevCat Services may be loaded from java class, some may be loaded
 from JNI dll, while some may be loaded from JavaBeans.
 <p>
The following is a sample JposServiceInstanceFactory implementation:
 <pre>
  public class LinedisplayServiceFactory implements JposServiceInstanceFactory {

      public JposServiceInstance createInstance (String className, JposEntry jposEntry)
	      throws JposException {

          if (!jposEntry.hasPropertyWithName ("serviceClass"))
		  throw new JposException (JposException.JPOS_E_NOSERVICE,
		      "The JposEntry does not contain the 'serviceClass' property");

	  JposServiceInstance service = null;
	  try {
	      // Create an instance of the service class.
	      Class myClass = Class.forName ((String) jposEntry.getPropertyValue ("serviceClass"));
	      service = (JposServiceInstance) myClass.newInstance ();

	      // Set the jposEntry to the Service Instance
	      ((JavaPOSServiceIF) service).setJposEntry (jposEntry);

	  } catch (Exception e) {
	      throw new JposException (JposException.JPOS_E_NOSERVICE, "Could not create the service instance!", e);
	  }
	  return service;
      }
  }
 </pre>
 * @see JavaPOSServiceIF
 *
 */
public class JavaPOSServiceFactory implements JposServiceInstanceFactory
{
        /**
         * createInstance
         *
         * @param physicalDeviceName String デバイス名を示す文字列
         * @param jposEntry JposEntry デバイスのプロパティ情報
         * @return JposServiceInstance linedisplayドライバークラスのインスタンス
         * @throws JposException JposExceptionオブジェクト
         */
        public JposServiceInstance createInstance(String physicalDeviceName,
                                                  JposEntry jposEntry) throws JposException
        {
                // A missing serviceClass property is reported as JPOS_E_NOSERVICE before any class
                // loading is tried, so the caller sees the same error code as for a failed
                // instantiation.
                if (!jposEntry.hasPropertyWithName("serviceClass"))
                        throw new JposException(JposConst.JPOS_E_NOSERVICE,
                                                "The JposEntry does not contain the 'serviceClass' property");

                JposServiceInstance instance = null;

                //serviceClassプロパティが存在する場合
                try
                {
                        //serviceClassプロパティのクラスをインスタンス化させる
                        Class serviceClass = Class.forName(
                                (String) jposEntry.getPropertyValue("serviceClass"));
                        // Any failure here, including ClassNotFoundException, a missing public
                        // no-argument constructor, or a ClassCastException when the class does not
                        // implement JposServiceInstance or JavaPOSServiceIF, is caught and
                        // rethrown as JPOS_E_NOSERVICE with the cause attached.
                        instance = (JposServiceInstance) serviceClass.getConstructor().newInstance();

                        //Set the jposEntry to the Service Instance
                        ( (JavaPOSServiceIF) instance).setJposEntry(jposEntry);
                }
                catch (Exception e)
                {
                        // The cause is kept so the underlying reflection or cast error stays
                        // visible to the caller.
                        throw new JposException(JposConst.JPOS_E_NOSERVICE,
                                                "Could not create the service instance!", e);
                }
                // Only reached when the instance exists and has already received its JposEntry.
                return instance;
        }
}
