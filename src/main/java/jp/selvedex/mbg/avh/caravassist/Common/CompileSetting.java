package jp.selvedex.mbg.avh.caravassist.Common;

/**
 * Compile-time constant, so branches on it are fixed at build time.
 */
public class CompileSetting {
    /**
     * DA情報取得時に使用するサーバ
     * ・true     DA ｽﾃｰｼﾞﾝｸﾞｻｰﾊﾞにアクセスする
     * ・false    DA 商用ｻｰﾊﾞにアクセスする
     */
    public static final boolean IS_DEBUG_SERVER = false;

}
