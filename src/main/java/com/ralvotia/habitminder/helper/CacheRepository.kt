package com.ralvotia.habitminder.helper

/** In-memory values kept between screens for the life of the process; cleared on each launch. */
object CacheRepository {
    val cache: HashMap<String, Any> = HashMap()
}
