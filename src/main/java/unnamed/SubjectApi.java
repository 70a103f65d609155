/*
 * Forwards subjectId and userId to ApiRoutes.API.subject and returns its Observable.
 */
package unnamed;

import com.telvetia.android.bean.SpecialSubjectBean;

import io.reactivex.Observable;

public class SubjectApi {

    public static Observable<SpecialSubjectBean> getSpecialSubject(String subjectId, String userId) {
        return ApiRoutes.API.subject(subjectId, userId);
    }
}
