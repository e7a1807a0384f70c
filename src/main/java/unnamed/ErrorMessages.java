/*
 * Turns numeric error codes into user-facing text by picking a format string from Strings and
 * filling in the code as its only argument through TextUtil.format. describeErrorCode sends codes
 * in the server ranges to describeServerErrorCode, which groups them into account, authorization
 * or generic server wording. Other codes get their own message or a default format.
 */
package unnamed;

public final class ErrorMessages
{
    public static String describeServerException(final ServerException ex) {
        return describeServerErrorCode(ex.errorCode);
    }
    
    public static String describeErrorCode(final int code) {
        String message = null;
        // Codes in these server ranges use the server wording. For example, 3005 passes through
        // here and ends on the default server format.
        if ((3000 <= code && code <= 3008) || code == 3010 || code == 3100 || (4000 <= code && code <= 4003) || (8005 <= code && code <= 8019) || code == 9000 || code == 9001) {
            return describeServerErrorCode(code);
        }
        switch (code) {
            case 2000: {
                message = Strings.errorMessage2000;
                break;
            }
            case 7000: {
                message = Strings.errorMessage7000;
                break;
            }
            case 7100: {
                message = Strings.errorMessage7100;
                break;
            }
            default: {
                message = Strings.defaultErrorFormat;
                break;
            }
        }
        return TextUtil.format(message, new String[] { String.valueOf(code) });
    }
    
    static String describeServerErrorCode(final int code) {
        String format = null;
        // Codes not grouped below, such as 3010, 4003 and 8005 to 8019, get the generic server
        // format. The code is always the single format argument.
        switch (code) {
            case 3000:
            case 3002:
            case 4002: {
                format = Strings.accountErrorFormat;
                break;
            }
            case 3001:
            case 3003:
            case 3004:
            case 3008:
            case 3100:
            case 4000:
            case 4001: {
                format = Strings.authorizationErrorFormat;
                break;
            }
            default: {
                format = Strings.defaultServerErrorFormat;
                break;
            }
        }
        return TextUtil.format(format, new String[] { String.valueOf(code) });
    }
}
