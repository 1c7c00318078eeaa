package welvevio.SuiShouJie.app;

/**
 * 常量类
 */
public class AppConstant {

    /**
     * 基础路径，根据需要自行更改
     */
    public static final String BASE_URL = "file:/";


// 以下请勿编辑
/*********************************************************************/

    // 号码
    public static final String PHONE_NUMBER = "phoneNumber";
/*********************************************************************/
}
