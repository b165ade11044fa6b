/*
 * Checked exception that carries an integer return code from the constants below, optionally with
 * a causing Throwable; callers read the code through getReturnCode.
 */
package jp.co.beltelio.xcp.jscapi;

public class JscAPIException extends java.lang.Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Zero is the success value and also the field default; every code below it is nonzero.
     */
    public static final int SC_SUCCESS = 0;

    public static final int SC_REMOVED = -1;
    public static final int SC_INVALID_AUTH = -2;
    public static final int SC_INVALID_PARAMETER = -3;
    public static final int SC_INVALID_BUFFER = -4;
    public static final int SC_BLOCKED = -5;
    public static final int FAILED_INIT = -6;
    public static final int SC_INVALID_SERIAL = -7;
    public static final int SC_OUT_OF_MEMORY = -8;
    public static final int SC_INVALID_CACERT = -9;
    public static final int SC_SCW_INVALID_CERTIFICATE = -10;
    public static final int SC_CERTPROBLEM = -11;
    public static final int SC_INVALID_CARD = -12;
    public static final int SC_NOTFOUND_SERIAL = -13;
    public static final int SC_INVALID_VKCM = -14;
    public static final int SC_INTERNAL_ERROR = -15;
    public static final int SC_INVALID_PIN = -16;
    public static final int SC_REMOVED_READER = 17;

    public static final int SC_REPOSITORY_ERROR = -200;

    /**
     * Both constructors overwrite this default, so an instance's code is whatever the thrower
     * passed, even SC_SUCCESS; it never changes afterwards.
     */
    private int returnCode = SC_SUCCESS;

    /**
     * コンストラクタ
     *
     * @param int returnCode ErrorCode
     */
    public JscAPIException(int returnCode)
    {
        // No message is set, so getMessage returns null and the return code is the only detail.
        super();
        this.returnCode = returnCode;
    }

    /**
     * 例外と同時にReturnCodeを実装するコンストラクタ
     *
     * @param int returnCode ErrorCode
     * @param Throwable e CausedException
     */
    public JscAPIException(int returnCode, Throwable e)
    {
        // The Throwable(Throwable) constructor records e as the cause and uses e.toString() as the
        // message, or null when e is null.
        super(e);
        this.returnCode = returnCode;
    }

    /**
     * <p>ReturnCodeを取得する</p>
     *
     * @return int ReturnCode
     */
    public int getReturnCode()
    {
        return returnCode;
    }

}
