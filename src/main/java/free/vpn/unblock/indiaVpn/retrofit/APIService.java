/*
 * Retrofit turns getProfile("fast") into GET profile?mode=fast, parsed as VPNProfileModel.
 */
package free.vpn.unblock.indiaVpn.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIService {

    @GET("profile")
    Call<VPNProfileModel> getProfile(@Query("mode") String mode);
}
