/*
 * Declares the REST endpoints as Retrofit calls; each method takes the request headers as a map
 * and returns a Call that the caller must enqueue or execute. Calls typed with manager models are
 * parsed into those models, while Call<String> methods hand back the raw body for the caller to
 * parse.
 */
package vellavio.ru.relaxfm.network;

import vellavio.ru.relaxfm.model.history.HistoryManager;
import vellavio.ru.relaxfm.model.listServers.ServerManager;
import vellavio.ru.relaxfm.model.searchBroadcast.SearchBroadcastManager;
import vellavio.ru.relaxfm.model.title.TrackManager;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ServiceApi {


    //запрос историй эфиров
    @GET("/api/radiostation/HistoryBroadcast/?dataFormat=json")
    Call<HistoryManager> getHistoryBroadcast(@HeaderMap Map<String, String> headers);

    //запрос нового трека
    @GET("/api/radiostation/getTitleBroadcast/?dataFormat=json")
    Call<TrackManager> getTrackInfo(@HeaderMap Map<String, String> headers);

    //запрос поиска трека
    @GET("/api/radiostation/searchBroadcastAir/{month}/{day}/{year}/{hour}/{min}/{order}?dataFormat=json")
    Call<SearchBroadcastManager> getsearchBroadcastAir(@HeaderMap Map<String, String> headers,
                                                       @Path("month") int month, @Path("day") int day, @Path("year") int year,
                                                       @Path("hour") int hour, @Path("min") int min, @Path("order") String order);

    // запрос для получения списка новостей
    @GET("/api/news/listNews/{startRecord}/7/{rubrics}?dataFormat=json")
    Call<String> listNews(@HeaderMap Map<String, String> headers, @Path("startRecord") int startRecord,
                          @Path("rubrics") String rubrics, @Query("width") int width, @Query("height") int height);

    //запрос получения списка серверов станций
    @GET("/api/channel/getServers/{idChannel}/{type}/{formatStream}/{quality}/?dataFormat=notflv")
    Call<ServerManager> listServers(@HeaderMap Map<String, String> headers, @Path("idChannel") int idChannel,
                                    @Path("type") String type, @Path("formatStream") String formatStream,
                                    @Path("quality") int quality);

    //запрос эфиров (формат перечесления программ)
    @GET("/api/lenta/GetFromLenta/{tema}/0/0/2?dataFormat=json")
    Call<String> getListProgramms(@HeaderMap Map<String, String> headers, @Path("tema") String tema,
                                  @Query("filter")String filter, @Query("width") int width, @Query("height") int height);

    //запрос эфиров (формат уведомлений)
    @GET("/api/lenta/GetFromLenta/{tema}/0/0/2?dataFormat=json")
    Call<String> getListActions(@HeaderMap Map<String, String> headers, @Path("tema") String tema,
                                @Query("width") int width, @Query("height") int height);

    /**
     * Returns the novelty track list as an unparsed string.
     */
    @GET("/api/musicdb/getNoveltyTracks/?dataFormat=json")
    Call<String> getMusicNovelties(@HeaderMap Map<String, String> headers);

    /**
     * id and count fill the path; for example, id 5 and count 10 request
     * /api/radiostation/getPopularTracks/5/10/?dataFormat=json.
     */
    @GET("/api/radiostation/getPopularTracks/{id}/{count}/?dataFormat=json")
    Call<String> getPopularTracks(@HeaderMap Map<String, String> headers, @Path("id") int id, @Path("count") int count);

    /**
     * Takes no parameters besides the headers, because every path segment is fixed.
     */
    @GET("/api/musicdb/getChartTracks/1/?dataFormat=json")
    Call<String> getChartTracks(@HeaderMap Map<String, String> headers);
}
