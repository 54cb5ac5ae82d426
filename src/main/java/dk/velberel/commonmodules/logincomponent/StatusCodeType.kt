/*
 * Maps each named login status to the numeric code it carries in statusCode.
 */
package dk.velberel.commonmodules.logincomponent

enum class StatusCodeType(val statusCode: Int) {
    UserBlacklisted(306),
    Unauthorised(401),
    SMSDisabled(402),
    Forbidden(403),
    NotAcceptable(406),
    Conflict(409),
    Expired(410),
    LengthRequired(411),
    UserDisabled(412),
    CustomerPaymentMissing(575),
    UserTypeNotValidForApp(576)
}
