package jpos.toshibatec.linedisplay.checkhealth;

import jpos.JposException;

/**
 * LineDisplayサービス ヘルスチェック機能インターフェースクラス。<br>
 * LineDisplayサービスにおいて、ヘルスチェック機能を提供する各クラスの
 * 基底インターフェースクラス。
 * 
 */
public interface ICheckHealth {
    /**
     * Discernment () 内部ヘルスチェック。 <br>
     * 
     * @throws JposException
     */
    public void InternalCheckHealth() throws JposException;

    /**
     * Discernment () 外部ヘルスチェック。 <br>
     * 
     * @throws JposException
     */
    public void ExternalCheckHealth() throws JposException;

    /**
     * Discernment () 対話式ヘルスチェック。 <br>
     * 
     * @throws JposException
     */
    public void InteractiveCheckHealth() throws JposException;
}
