/*
 * Drives the view models against TestHost, which is started before each test, and reads each
 * LiveData result through TestHost.next as a pair: the success value in first, the error in
 * second. The first test must run in order, because currentUser only answers once login has stored
 * a token under filesDir. The second test checks that a refused login leaves only the error side
 * set and stores no token.
 */
package com.evvito.bazar.viewModel

import com.evvito.bazar.TestHost
import com.evvito.bazar.repository.storage.LoginTokenIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartUpViewModelsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.start(context)
    }

    @Test
    fun startUpCallsFillTheirLiveData() {
        val categoryViewModel = CategoryViewModel(context)
        val tree = TestHost.next(categoryViewModel.categoryTreeSerializableMutableList) { categoryViewModel.getCategoryTree {} }
        assertNull(tree.second)
        assertTrue(tree.first!!.children.isNotEmpty())

        val userViewModel = UserViewModel(context)
        // Two guest id requests in a row must yield different ids.
        val first = TestHost.next(userViewModel.generateGuestUUIDMutableData) { userViewModel.generateGuestUUID() }
        val second = TestHost.next(userViewModel.generateGuestUUIDMutableData) { userViewModel.generateGuestUUID() }
        assertNotEquals(first.first!!, second.first!!)

        val authenticationViewModel = AuthenticationViewModel(context)
        val login = TestHost.next(authenticationViewModel.loginMutableData) { authenticationViewModel.login("ivan@example.com", "parola123") }
        assertNull(login.second)
        // Login must leave a stored token that LoginTokenIO reads from filesDir; the currentUser
        // call below depends on it.
        assertTrue(LoginTokenIO(context.filesDir).isLoggedIn())
        val user = TestHost.next(userViewModel.currentUserResponseMutableSerializable) { userViewModel.currentUser() }
        assertEquals("ivan@example.com", user.first!!.email)
    }

    @Test
    fun refusedLoginReachesTheErrorSide() {
        val authenticationViewModel = AuthenticationViewModel(context)
        val login = TestHost.next(authenticationViewModel.loginMutableData) { authenticationViewModel.login("ivan@example.com", "wrong") }
        assertNull(login.first)
        // The error pair's first element must hold a non-empty message, and no token may be
        // stored.
        assertTrue(login.second!!.first.isNotEmpty())
        assertTrue(!LoginTokenIO(context.filesDir).isLoggedIn())
    }
}
