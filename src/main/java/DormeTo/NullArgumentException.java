package DormeTo;

/**
 * 此异常表示预期参数为非空的方法中包含空参数。<br/>
 继承于 IllegalArgumentException 类
 */

public class NullArgumentException extends IllegalArgumentException {
    /**
     * 异常消息 并指定参数名词。
     * @param paramName 导致该异常的参数名字。
     */
    public NullArgumentException(String paramName){
        // The name is concatenated as given, so a null paramName yields "Parameter null cannot be
        // null."
        super("Parameter " + paramName + " cannot be null.");
    }
}
