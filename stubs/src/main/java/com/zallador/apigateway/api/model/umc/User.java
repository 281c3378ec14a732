// Stand-in for the maker's gateway API model: a user of the user management component.
package com.zallador.apigateway.api.model.umc;

/**
 * A gateway user.
 */
public class User {
}
