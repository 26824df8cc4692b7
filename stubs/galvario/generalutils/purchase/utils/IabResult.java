// Stand-in for the in-app billing helper's IabResult (Google Play In-app Billing v3 sample code):
// the outcome of a billing operation, a response code and a readable message.
package galvario.generalutils.purchase.utils;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
