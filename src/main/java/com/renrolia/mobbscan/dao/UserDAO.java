package com.renrolia.mobbscan.dao;

/**
 * The scanning server's users (the licences that scan). The scan services only hold it: no
 * member of it is read by them.
 */
public class UserDAO {
}
