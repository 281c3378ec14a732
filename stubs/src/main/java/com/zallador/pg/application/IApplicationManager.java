// Stand-in for the maker's application management: the store of applications and their API registrations.
package com.zallador.pg.application;

import com.zallador.apigateway.api.model.application.Application;
import com.zallador.pg.exceptions.BadRequestException;

import java.util.List;

public interface IApplicationManager {

    void createApplication(Application application) throws Exception;

    Application getApplication(String applicationId);

    void updateApplication(Application application) throws Exception;

    void removeApplication(String applicationId) throws Exception;

    List<Application> getApplications();

    /**
     * Registers the application for the APIs, in addition to those it already consumes.
     */
    void registerApplications(String applicationId, List<String> apiIds);

    /**
     * Replaces the application's registrations by the given APIs (none for null).
     */
    void updateRegisterApplications(String applicationId, List<String> apiIds) throws BadRequestException;

    List<Application> getRegisteredApplications(String apiId);

    List<String> getConsumedAPIs(String applicationId);
}
