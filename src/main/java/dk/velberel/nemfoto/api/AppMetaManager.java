package dk.velberel.nemfoto.api;

import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.models.login.AppMetaModel;
import dk.velberel.nemfoto.BuildConfig;
import dk.velberel.nemfoto.Profile;

/**
 * Describes this app (platform, id, version, language) for the login component.
 */
public class AppMetaManager {
    private final ApplicationContext context;

    public AppMetaManager(ApplicationContext context) {
        this.context = context;
    }

    /**
     * The token and institution are included once known, i.e. when the launcher is started again
     * for validation.
     */
    public String getAppMetaDataModelAsJsonString() {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        AppMetaModel model = new AppMetaModel("Android", BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, language);
        model.setToken(VolleySingleton.getInstance().getToken());
        model.setEmployeeInstitutionId(Profile.getInstance().getInstitutionId());
        return new Gson().toJson(model);
    }
}
