package app.searchwith.shared.data

/**
 * The engines as the screens reach them; every call goes to the DAO.
 */
class SearchRepository(dao: SearchEngineDao) : SearchEngineDao by dao
