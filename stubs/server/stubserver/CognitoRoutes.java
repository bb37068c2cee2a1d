// Stand-in for Cognito's sign-in step, used by the tests and the start command; not part of the
// app. The video upload trades the identity id and login token that profiles/me/aws-credentials/
// issued (kept in the "awsLogins" table) for temporary AWS keys: GetCredentialsForIdentity, AWS
// JSON protocol on POST /.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import okhttp3.mockwebserver.RecordedRequest;

final class CognitoRoutes {
  static final String TARGET = "AWSCognitoIdentityService.GetCredentialsForIdentity";

  private CognitoRoutes() {}

  /** Keys for an identity id whose issued login token comes with it; NotAuthorizedException otherwise. */
  static StandInServer.Reply answer(StandInServer srv, RecordedRequest rq) {
    JsonObject b = JsonParser.parseString(rq.getBody().readUtf8()).getAsJsonObject();
    String identityId = s(b, "IdentityId");
    JsonObject logins = b.has("Logins") ? b.getAsJsonObject("Logins") : new JsonObject();
    JsonObject login = srv.db.first("awsLogins", l -> is(l, "identity_id", identityId)
        && logins.entrySet().stream().anyMatch(e -> is(l, "token", e.getValue().getAsString())));
    if (login == null) {
      return reply(400, obj("__type", "NotAuthorizedException", "message", "Invalid login token."));
    }
    JsonObject keys = obj("AccessKeyId", "ASIA" + AccountRoutes.newToken().substring(0, 16).toUpperCase(),
        "SecretKey", AccountRoutes.newToken(), "SessionToken", AccountRoutes.newToken(),
        "Expiration", (long) srv.db.now() + 3600);
    srv.db.insert("awsSessions", obj("user", s(login, "user"), "access_key", s(keys, "AccessKeyId")));
    return reply(200, obj("IdentityId", identityId, "Credentials", keys));
  }

  private static StandInServer.Reply reply(int code, JsonObject body) {
    return new StandInServer.Reply(code, body.toString().getBytes(StandardCharsets.UTF_8), "application/x-amz-json-1.1", Map.of());
  }
}
