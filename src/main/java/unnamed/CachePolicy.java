/*
 * Names five cache strategies. Each constant overrides toString to give its lowercase,
 * underscore-separated name.
 */
package unnamed;

public enum CachePolicy {
	FORCE_NETWORK {
		@Override
		public String toString() {
			return "force_network";
		}
	}, FORCE_CACHE {
		@Override
		public String toString() {
			return "force_cache";
		}
	}, CACHE_ELSE_NETWORK {
		@Override
		public String toString() {
			return "cache_else_network";
		}
	}, NETWORK_ELSE_CACHE {
		@Override
		public String toString() {
			return "network_else_cache";
		}
	}, DEFAULT {
		@Override
		public String toString() {
			return "default";
		}
	};

	/**
	 * Every constant overrides toString, so this enum-level version, which returns the declared
	 * name, is not reached by any current constant.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
