/*
 * Builds the help center screen as a scaffold with a top bar above a navigation host that shows a
 * collection list, one collection's articles, or a nested collection. Each destination asks the
 * view model to load its data once on entry and renders whatever state flow it collects. Clicking
 * a collection navigates to "COLLECTION/{id}", and clicking an article starts ArticleActivity. The
 * back button pops the navigation stack, or calls onCloseClick when no earlier entry remains.
 */
package io.intercom.android.sdk.m5.helpcenter

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.intercom.android.sdk.helpcenter.collections.HelpCenterViewModel
import io.intercom.android.sdk.m5.helpcenter.components.HelpCenterTopBar

@Composable
fun HelpCenterScreen(
    viewModel: HelpCenterViewModel,
    collectionIds: List<String>,
    onCloseClick: () -> Unit,
) {
    CompositionLocalProvider(
        LocalContext provides viewModel.localizedContext(LocalContext.current)
    ) {
        val navController = rememberNavController()

        val context = LocalContext.current
        Scaffold(
            topBar = {
                HelpCenterTopBar(
                    onBackClick = {
                        // Close the help center when there is nothing left to go back to
                        if (navController.previousBackStackEntry == null) {
                            onCloseClick()
                        } else {
                            navController.navigateUp()
                        }
                    }, { helpCenterTopBarActions(context = context) }
                )
            }
        ) {
            // A single non-empty id starts on the nested-collection view; for example, ["abc"]
            // gives "COLLECTION", while [], [""] and ["a","b"] all give "COLLECTIONS".
            val helpCenterStartDestination = if (collectionIds.size == 1 && collectionIds[0] != "") "COLLECTION" else "COLLECTIONS"

            HelpCenterNavGraph(
                viewModel = viewModel,
                navController = navController,
                startDestination = helpCenterStartDestination,
                collectionIds = collectionIds
            )
        }
    }
}

@Composable
fun HelpCenterNavGraph(
    viewModel: HelpCenterViewModel,
    navController: NavHostController,
    startDestination: String,
    collectionIds: List<String>
) {
    // Read once here so the click lambdas below launch ArticleActivity with the localized context.
    val context: Context = LocalContext.current
    NavHost(
        navController, startDestination,
    ) {
        composable("COLLECTIONS") {
            val collections = viewModel.collections.collectAsStateWithLifecycle().value
            // Keyed on Unit, so the fetch runs each time this destination enters composition, not
            // on every recomposition.
            LaunchedEffect(Unit) {
                viewModel.getHelpCenterCollections(collectionIds)
            }

            // The Error branch's retry re-requests the same collectionIds that the initial load
            // used.
            when (collections) {
                is CollectionsState.Error -> HelpCenterError(onClick = {
                    viewModel.getHelpCenterCollections(collectionIds)
                })
                CollectionsState.Loading -> HelpCenterLoadingSkeleton()
                is CollectionsState.Success -> {
                    HelpCenterCollections(
                        collections = collections.collections,
                        modifier = Modifier.fillMaxSize(),
                        onCollectionClicked = { collectionId ->
                            navController.navigate("COLLECTION/$collectionId")
                        }
                    )
                }
            }
        }

        // Routes of the form "COLLECTION/<id>" come from collection clicks on the list and nested
        // screens; they are distinct from the bare "COLLECTION" route below.
        composable(
            route = "COLLECTION/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) {
            val id = it.arguments?.getString("id")
            // Reads the view model's shared collection flow, which getArticles fills for the id
            // passed in below.
            val collection = viewModel.collection.collectAsStateWithLifecycle().value

            LaunchedEffect(Unit) {
                viewModel.getArticles(id.toString())
            }
            // Only the Success state draws anything, so this destination stays blank while loading
            // or after a failure.
            if (collection is CollectionState.Success) {
                HelpCenterCollection(
                    collection = collection.collection,
                    articles = collection.articles,
                    onArticleClicked = { articleId ->
                        context.startActivity(ArticleActivity.buildIntent(context, articleId))
                    }
                )
            }
        }
        // This route has no argument; it uses the collectionIds passed to the screen as parentIds.
        composable("COLLECTION") {
            LaunchedEffect(Unit) {
                // Search state is cleared before the nested collection is requested, and both
                // happen once on entry.
                viewModel.clearSearchState()
                viewModel.getNestedCollection(
                    parentIds = collectionIds
                )
            }
            val collection = viewModel.nestedCollection.collectAsStateWithLifecycle().value
            when (collection) {
                is NestedCollectionState.Error -> HelpCenterError(onClick = {
                    viewModel.getNestedCollection(parentIds = collectionIds)
                })
                NestedCollectionState.Loading -> HelpCenterLoadingSkeleton()
                is NestedCollectionState.Success -> {
                    HelpCenterNestedCollection(collection = collection.collection,
                        modifier = Modifier.fillMaxSize(),
                        onCollectionClicked = { collectionId ->
                            navController.navigate("COLLECTION/$collectionId")
                        },
                        onArticleClicked = { articleId ->
                            context.startActivity(ArticleActivity.buildIntent(context, articleId))
                        },
                    )
                }
            }
        }
    }
}
