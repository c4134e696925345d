package displaytoken;

/** Token request types for signing a display in. */
public class DisplayTokenData {

    /** Body that signs a display in with a user name and password. */
    public static class TokenRequest {
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
